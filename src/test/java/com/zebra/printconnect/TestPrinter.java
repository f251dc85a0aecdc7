package com.zebra.printconnect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.PrinterStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the printer stand-in on this machine's loopback (test.printer.host, default 127.0.0.1) (TCP 9100/9200, a UDP discovery port that
 * network discovery is pointed at), what it printed, and a wait that lets the main looper run.
 */
public class TestPrinter {

    public static final String HOST = System.getProperty("test.printer.host", "127.0.0.1");
    public static final int DISCOVERY_PORT = 14201;

    public final PrinterStandIn printer;
    private final File output;

    private TestPrinter(Map<String, String> vars) throws IOException {
        output = File.createTempFile("printer-output", ".txt");
        Map<String, String> all = new HashMap<>(vars);
        all.putIfAbsent("ip.addr", HOST);
        printer = new PrinterStandIn(all, output);
        printer.startNetwork(HOST, 9100, 9200, DISCOVERY_PORT);
        System.setProperty("zebra.discovery.hosts", HOST);
        System.setProperty("zebra.discovery.port", String.valueOf(DISCOVERY_PORT));
    }

    /** Starts a printer with the stand-in's defaults overridden by vars; close it in the test's teardown. */
    public static TestPrinter start(Map<String, String> vars) throws IOException {
        return new TestPrinter(vars);
    }

    /** Everything the printer printed (and the settings it was sent) so far. */
    public String printed() throws IOException {
        return new String(Files.readAllBytes(output.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** Runs the main looper until the printer has received expected; returns all it printed. */
    public String waitForPrinted(String expected) {
        waitFor(() -> text().contains(expected));
        return text();
    }

    private String text() {
        try {
            return printed();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public void close() {
        printer.close();
        System.clearProperty("zebra.discovery.hosts");
        output.delete();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the row of the preference with this key in the list of a settings screen (or a sub-screen's dialog). */
    public static void clickPreference(View container, android.preference.PreferenceScreen screen, String key) {
        ListView list = container.findViewById(android.R.id.list);
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (key.equals(((android.preference.Preference) screen.getRootAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Sets a private static field, to clear app state an earlier test in the same sandbox left behind. */
    public static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Clears the app's static state that outlives a test: event bus subscribers, selection, history, discovery. */
    public static void resetApp() throws ReflectiveOperationException {
        setStatic(EventBus.class, "defaultInstance", null);
        SelectedPrinterManager.setSelectedPrinter(RuntimeEnvironment.getApplication(), null);
        SelectedPrinterManager.getPrinterHistory().clear();
        DrawerFragment.discoveredPrinters.clear();
        PrinterDrawerExpandableListAdapter.refreshIconSpinning = false;
    }

    /** Makes a paired Bluetooth device that Bluetooth discovery reports. */
    public static BluetoothDevice bondedDevice(String address, String name) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** Lets a frame pass so the view is laid out anew. */
    public static <T extends View> T laidOut(T view) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return view;
    }

    /** Clicks the list row at the given position as a tap on it does. */
    public static void clickRow(ListView list, int position) {
        laidOut(list);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** The title and message of the dialog the activity shows under the tag, null when none is showing. */
    public static String dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        if (fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing()) {
            return null;
        }
        ShadowAlertDialog dialog = shadowOf((AlertDialog) fragment.getDialog());
        return dialog.getTitle() + "\n" + dialog.getMessage();
    }

    /** Makes the active network connected or disconnected (without a broadcast). */
    public static void setNetwork(boolean connected) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                connected ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, connected ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED));
    }
}
