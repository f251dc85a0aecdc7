/*
 * Tests printer discovery from the drawer: a fake network printer started by TestPrinter and a
 * bonded Bluetooth device must both be listed, and a network printer reporting link_os_version 0
 * is left out. Each test waits on the adapter's static refreshIconSpinning flag, which stays set
 * while a search is still running, before reading the drawer's text. App state is reset before
 * each test and the fake printer closed after.
 */
package com.zebra.printconnect;

import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private TestPrinter printer;

    @Before
    public void setUp() throws Exception {
        TestPrinter.resetApp();
    }

    @After
    public void tearDown() {
        // Each test starts a printer, so this is never null here.
        printer.close();
    }

    @Test
    public void expandingDiscoveredListsNetworkAndBluetoothPrinters() throws Exception {
        printer = TestPrinter.start(Collections.emptyMap());
        // A bonded device is what Bluetooth discovery reports, by name and address.
        TestPrinter.bondedDevice("02:00:A1:B2:C3:D5", "BtPrinter");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView drawer = activity.findViewById(R.id.printerDrawer);
        // Clicking drawer row 1 expands the discovered-printers group and starts discovery.
        TestPrinter.clickRow(drawer, 1);
        TestPrinter.waitFor(() -> !PrinterDrawerExpandableListAdapter.refreshIconSpinning);
        String texts = StartTest.texts(TestPrinter.laidOut(drawer));
        assertTrue(texts, texts.contains("BtPrinter\n02:00:A1:B2:C3:D5\n"));
        // A network entry shows its name, host, a separator, then the serial number label and
        // value.
        assertTrue(texts, texts.contains("LabelPrinter1\n" + TestPrinter.HOST + "\n|\nS/N\nLP17190012\n"));

        // the refresh icon, once its turn has ended, discovers anew into an emptied list
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second round must end with 2 printers, not 4, so the earlier results are dropped
        // rather than appended to.
        drawer.findViewById(R.id.refreshButton).performClick();
        assertTrue(PrinterDrawerExpandableListAdapter.refreshIconSpinning);
        TestPrinter.waitFor(() -> !PrinterDrawerExpandableListAdapter.refreshIconSpinning);
        assertEquals(2, DrawerFragment.discoveredPrinters.size());
    }

    @Test
    public void spinnerStopsWhenBluetoothFailsAndNonLinkOsPrintersAreDropped() throws Exception {
        // The network printer reports link_os_version 0 and Bluetooth is unsupported, so neither
        // source yields a printer.
        printer = TestPrinter.start(Collections.singletonMap("appl.link_os_version", "0"));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.searchDiscoverablePrintersButton).performClick();
        // Bluetooth has failed at once; the network search is still running
        assertTrue(PrinterDrawerExpandableListAdapter.refreshIconSpinning);
        TestPrinter.waitFor(() -> !PrinterDrawerExpandableListAdapter.refreshIconSpinning);
        String texts = StartTest.texts(TestPrinter.laidOut(activity.findViewById(R.id.printerDrawer)));
        // The empty group shows its header, the refresh label and the no-printers text.
        assertTrue(texts, texts.contains("Discovered printers\nRefresh\nNo printers found\n"));
    }
}
