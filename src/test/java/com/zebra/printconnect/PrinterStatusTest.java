/*
 * Tests the dashboard's printer status icon. A network printer at TestPrinter.HOST is selected
 * before each test; the dashboard starts GetPrinterStatusService, which forwards the request to
 * PrinterService, and because Robolectric only records started services, runStatusRequest runs
 * both by hand. The icon is then compared by resource id: green check for ready, red dash for an
 * error or no reply. Setup resets app state and the fragment's static printerStatusRetrieved flag
 * so each dashboard asks for status anew.
 */
package com.zebra.printconnect;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.zebra.printconnect.print.GetPrinterStatusService;
import com.zebra.printconnect.print.PrinterService;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.Socket;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrinterStatusTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestPrinter printer;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestPrinter.resetApp();
        // The flag is static, so it is reset by reflection to make the new dashboard request
        // status again.
        TestPrinter.setStatic(PrinterSelectedFragment.class, "printerStatusRetrieved", false);
        DiscoveredPrinterNetwork selected = new DiscoveredPrinterNetwork(TestPrinter.HOST, 9100);
        // SYSTEM_NAME gives the entry the name discovery would have supplied.
        selected.getDiscoveryDataMap().put("SYSTEM_NAME", "LabelPrinter1");
        SelectedPrinterManager.setSelectedPrinter(app, selected);
    }

    @After
    public void tearDown() {
        if (printer != null) {
            printer.close();
        }
    }

    /** Runs the status request the dashboard sent, as Android runs the service and the one it forwards to. */
    private void runStatusRequest() {
        Intent request = shadowOf(app).getNextStartedService();
        // The first started service must be GetPrinterStatusService, and it must be declared.
        assertEquals(GetPrinterStatusService.class.getName(), request.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveService(request, 0));
        // startCommand runs its onStartCommand, which starts PrinterService with the forwarded
        // intent recorded below.
        Robolectric.buildService(GetPrinterStatusService.class, request).create().startCommand(0, 1);
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertNotNull(app.getPackageManager().resolveService(forwarded, 0));
        // handleIntent runs the intent service's work on the test thread, so the status is ready
        // when this returns.
        Robolectric.buildIntentService(PrinterService.class, forwarded).create().handleIntent();
    }

    /** The status icon after the dashboard's status request has run. */
    private int statusIcon() {
        runStatusRequest();
        ImageView icon = TestPrinter.laidOut(activity.findViewById(R.id.dashboardPrinterStatus));
        // getCreatedFromResId yields the drawable's resource id, so icons compare as ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void statusIsFetchedOnSelectionAndRefresh() throws Exception {
        printer = TestPrinter.start(Collections.emptyMap());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A freshly started fake printer reports ready, giving the green checkmark.
        assertEquals(R.drawable.icon_checkmark_green, statusIcon());
        try (Socket socket = new Socket(TestPrinter.HOST, 9100)) {
            // Sets head.open to 1 on the fake printer over the raw port, then reads a byte of the
            // getvar reply so the setvar is done before the socket closes.
            socket.getOutputStream().write("! U1 setvar \"head.open\" \"1\"\r\n! U1 getvar \"head.open\"\r\n".getBytes());
            socket.getInputStream().read();
        }
        activity.findViewById(R.id.refreshPrinterStatusButton).performClick();
        // With the head open, a refresh gives the red error icon.
        assertEquals(R.drawable.icon_error_dash_red, statusIcon());
    }

    @Test
    public void unreachablePrinterShowsNotReadyAndLostSelectionShowsNoPrinter() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // Before any status request has run, the icon shows the refresh image.
        assertEquals(R.drawable.icon_refresh_status, shadowOf(((ImageView) activity.findViewById(R.id.dashboardPrinterStatus)).getDrawable()).getCreatedFromResId());
        // No printer was started, so the request fails and shows the same red icon as an open
        // head.
        assertEquals(R.drawable.icon_error_dash_red, statusIcon());

        SelectedPrinterManager.setSelectedPrinter(app, null);
        // setPackage keeps the broadcast within the app; idling delivers it, and the dashboard
        // sends a new request, run next.
        app.sendBroadcast(new Intent(PrinterSelectedFragment.PRINTER_STATUS_BROADCAST_INTENT).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        runStatusRequest();
        String dashboard = StartTest.texts(TestPrinter.laidOut(activity.findViewById(R.id.selectedPrinterFragmentContainer)));
        // With the selection cleared, the dashboard shows No printer selected.
        assertTrue(dashboard, dashboard.contains("No printer selected"));
        // a printer selected afterwards gets a dashboard whose refresh button works
        SelectedPrinterManager.setSelectedPrinter(app, new DiscoveredPrinterNetwork(TestPrinter.HOST, 9100));
        // The dashboard is rebuilt after the new selection, and its refresh button must be
        // enabled.
        activity.showSelectedPrinterFragment();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.refreshPrinterStatusButton).isEnabled());
    }
}
