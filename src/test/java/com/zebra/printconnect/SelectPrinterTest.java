/*
 * Checks printer selection from the drawer end to end, driving MainActivity under Robolectric.
 * Printers are either found by discovery or placed in the recently selected list first, and then
 * picked by clicking drawer rows. Each test then checks the progress dialogs, the error dialog,
 * the dashboard texts and SelectedPrinterManager's selection and history. The printer field is
 * started only by the tests that need a network printer, and tearDown closes it.
 * TestPrinter.resetApp runs before every test, so no selection or history carries over between
 * tests.
 */
package com.zebra.printconnect;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.ExpandableListView;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.UUID;

import standin.PrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectPrinterTest {
    /**
     * Fragment tag of the connection status dialog. A successful or failed selection must leave no
     * such dialog behind.
     */
    private static final String CONNECTION_DIALOG = "connection_status_dialog";
    private TestPrinter printer;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the static selection, history and drawer state from an earlier
        // test cannot change row positions or the dashboard.
        TestPrinter.resetApp();
    }

    @After
    public void tearDown() {
        // Two of the tests never start a TestPrinter, so the field can still be null here.
        if (printer != null) {
            printer.close();
        }
    }

    /**
     * Lays out the selected printer fragment and joins its visible texts, one per line, so the
     * tests can search the text with contains.
     */
    private static String dashboard(MainActivity activity) {
        return StartTest.texts(TestPrinter.laidOut(activity.findViewById(R.id.selectedPrinterFragmentContainer)));
    }

    private static boolean shownDialog(String title) {
        // The title goes through String.valueOf, so a dialog with no title compares as "null" and
        // does not throw.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> title.equals(String.valueOf(shadowOf(d).getTitle())));
    }

    /** Puts the printers into the recently selected list (the last one first) and opens that list. */
    private static ExpandableListView recentList(MainActivity activity, DiscoveredPrinter... printers) {
        // Each call makes that printer the current one, so the last printer passed ends up first
        // in the history. For example, passing A then B gives B at row 1 and A at row 2 once the
        // list is open.
        Context context = RuntimeEnvironment.getApplication();
        for (DiscoveredPrinter p : printers) {
            SelectedPrinterManager.setSelectedPrinter(context, p);
        }
        // Clearing the selection with null keeps the history, as SelectedPrinterManagerTest shows.
        // The dashboard therefore starts with no printer and each row click is a fresh selection.
        SelectedPrinterManager.setSelectedPrinter(context, null);
        ExpandableListView drawer = activity.findViewById(R.id.printerDrawer);
        // The drawer adapter is static, so it is told about the new history before the group is
        // opened.
        DrawerFragment.expandableAdapter.notifyDataSetChanged();
        // Row 0 is the Recently selected group, as the drawer texts in StartTest show. Clicking it
        // expands the group so the history rows follow from row 1.
        TestPrinter.clickRow(drawer, 0);
        return drawer;
    }

    @Test
    public void discoveredPrinterIsSelectedKeptInHistoryAndShown() throws Exception {
        printer = TestPrinter.start(Collections.emptyMap());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView drawer = activity.findViewById(R.id.printerDrawer);
        // Row 1 is the Discovered printers group. The refresh spinner flag must clear before row
        // 2, the first printer listed under it, can be clicked.
        TestPrinter.clickRow(drawer, 1);
        TestPrinter.waitFor(() -> !PrinterDrawerExpandableListAdapter.refreshIconSpinning);
        TestPrinter.clickRow(drawer, 2);
        // Selection finishes in the background, so the test polls until a printer is set before
        // checking any dialogs.
        TestPrinter.waitFor(() -> SelectedPrinterManager.getSelectedPrinter() != null);
        assertTrue(shownDialog("Searching for printer…"));
        // Checks that the connection status dialog is gone once the selection has succeeded.
        assertNull(TestPrinter.dialog(activity, CONNECTION_DIALOG));
        String shown = dashboard(activity);
        assertTrue(shown, shown.contains("LabelPrinter1\nModel LP4 203dpi ZPL\nConnected via NETWORK\n"));
        assertTrue(shown, shown.contains(TestPrinter.HOST + "\n"));
        assertEquals(TestPrinter.HOST, SelectedPrinterManager.getPrinterHistory().get(0).address);

        // after a restart the selection and the history come back from the preferences
        TestPrinter.resetApp();
        // Clearing this flag makes SelectedPrinterManager read its selection and history from the
        // preferences again, which is what an app restart would do.
        TestPrinter.setStatic(SelectedPrinterManager.class, "loadedFromPreferences", false);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(dashboard(restarted).contains("LabelPrinter1\nModel LP4 203dpi ZPL\n"));
        ExpandableListView recent = restarted.findViewById(R.id.printerDrawer);
        // Expands Recently selected so that its stored entry, with name and address, shows in the
        // drawer texts.
        TestPrinter.clickRow(recent, 0);
        String drawerTexts = StartTest.texts(TestPrinter.laidOut(recent));
        assertTrue(drawerTexts, drawerTexts.contains("Recently selected\nLabelPrinter1\n" + TestPrinter.HOST + "\n"));
    }

    @Test
    public void unsupportedPrinterGivesModelError() throws Exception {
        // The printer answers apl.enable with pdf. SelectedPrinterTaskRulesTest treats that APL
        // mode as enabled, and selecting the printer must fail with the model error.
        printer = TestPrinter.start(Collections.singletonMap("apl.enable", "pdf"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscoveredPrinterNetwork stored = new DiscoveredPrinterNetwork(TestPrinter.HOST, 9100);
        // Fills in the discovery data that would otherwise come from a search, so the history row
        // carries a name.
        stored.getDiscoveryDataMap().put("SERIAL_NUMBER", "LP17190012");
        stored.getDiscoveryDataMap().put("SYSTEM_NAME", "LabelPrinter1");
        TestPrinter.clickRow(recentList(activity, stored), 1);
        TestPrinter.waitFor(() -> TestPrinter.dialog(activity, "error_dialog") != null);
        assertEquals("The printer could not be selected.\nThis printer model is not supported.", TestPrinter.dialog(activity, "error_dialog"));
        // After the failure, no connection dialog may remain, nothing is selected and the
        // dashboard falls back to its empty state.
        assertNull(TestPrinter.dialog(activity, CONNECTION_DIALOG));
        assertNull(SelectedPrinterManager.getSelectedPrinter());
        assertTrue(dashboard(activity).contains("No printer selected"));
    }

    @Test
    public void unreachablePrintersGiveErrors() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BluetoothDevice device = TestPrinter.bondedDevice("02:00:A1:B2:C3:D5", "BtPrinter");
        // The socket is closed before the app can use it, so the Bluetooth connection attempt
        // below fails with the pairing error.
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        DiscoveredPrinterNetwork stored = new DiscoveredPrinterNetwork(TestPrinter.HOST, 9100);
        stored.getDiscoveryDataMap().put("SYSTEM_NAME", "LabelPrinter1");
        // The Bluetooth printer is passed last, so it becomes row 1 and the network printer row 2.
        ExpandableListView drawer = recentList(activity, stored,
                new DiscoveredPrinterBluetooth(device.getAddress(), "BtPrinter"));
        TestPrinter.clickRow(drawer, 1);
        TestPrinter.waitFor(() -> TestPrinter.dialog(activity, "error_dialog") != null);
        assertEquals("Pairing with the printer failed.\nCould not connect to the printer. Check that it is on and within reach.",
                TestPrinter.dialog(activity, "error_dialog"));
        TestPrinter.clickRow(drawer, 2);
        // No TestPrinter is started in this test, so the network address gives no answer and the
        // message must start with "Printer not found.".
        TestPrinter.waitFor(() -> TestPrinter.dialog(activity, "error_dialog").startsWith("Printer not found."));
        assertNull(SelectedPrinterManager.getSelectedPrinter());
    }

    @Test
    public void bluetoothPrinterIsQueriedOverItsSocket() throws Exception {
        File output = File.createTempFile("bt-printer", ".txt");
        output.deleteOnExit();
        // The friendly name set here is what the dashboard must show instead of the bonded device
        // name.
        PrinterStandIn standIn = new PrinterStandIn(Collections.singletonMap("bluetooth.friendly_name", "Counter printer"), output);
        BluetoothDevice device = TestPrinter.bondedDevice("02:00:A1:B2:C3:D5", "BtPrinter");
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        // Serving runs on its own thread because it blocks. It takes what the app writes to the
        // socket and feeds the replies back into the socket's input.
        new Thread(() -> standIn.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder())).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView drawer = activity.findViewById(R.id.printerDrawer);
        TestPrinter.clickRow(drawer, 1);
        TestPrinter.waitFor(() -> !PrinterDrawerExpandableListAdapter.refreshIconSpinning);
        TestPrinter.clickRow(drawer, 2);
        TestPrinter.waitFor(() -> SelectedPrinterManager.getSelectedPrinter() != null);
        // A Bluetooth printer shows the pairing dialog, where a network printer shows the
        // searching dialog.
        assertTrue(shownDialog("Pairing with printer…"));
        String shown = dashboard(activity);
        assertTrue(shown, shown.contains("Counter printer\nModel LP4 203dpi ZPL\nConnected via BLUETOOTH\n"));
        // A Bluetooth connection has no IP address, so the dashboard must not show any IP line.
        assertFalse(shown, shown.contains("IP"));
        // This test never sets the printer field, so tearDown cannot close this one and it is
        // closed here.
        standIn.close();
    }
}
