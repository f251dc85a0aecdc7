/*
 * Checks how SelectedPrinterManager keeps its selection, connection and history as printers are
 * chosen one after another. Each network printer gets a serial number built from its address. The
 * single test walks one sequence of selections and checks the history order, the reuse of the
 * connection and the cap on the history after each step.
 */
package com.zebra.printconnect;

import android.content.Context;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SelectedPrinterManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestPrinter.resetApp();
    }

    /**
     * The serial number depends on the address, so each of the four printers differs from the
     * others while a repeated address builds an equal printer.
     */
    private static DiscoveredPrinter network(String address) {
        DiscoveredPrinter printer = new DiscoveredPrinterNetwork(address, 9100);
        printer.getDiscoveryDataMap().put("SERIAL_NUMBER", "SN" + address);
        return printer;
    }

    private static String addresses(List<DiscoveredPrinter> printers) {
        StringBuilder all = new StringBuilder();
        printers.forEach(p -> all.append(p.address).append(' '));
        return all.toString().trim();
    }

    @Test
    public void historyIsMostRecentFirstWithoutDuplicatesAndCappedAtThree() throws Exception {
        for (String address : new String[] {"10.0.0.1", "10.0.0.2", "10.0.0.3"}) {
            SelectedPrinterManager.setSelectedPrinter(context, network(address));
        }
        Object connection = SelectedPrinterManager.getPrinterConnection();
        SelectedPrinterManager.setSelectedPrinter(context, network("10.0.0.3"));
        // Selecting the printer that is already current, even as a new object, must keep the same
        // connection object.
        assertSame(connection, SelectedPrinterManager.getPrinterConnection());
        SelectedPrinterManager.setSelectedPrinter(context, network("10.0.0.1"));
        // Switching to a different printer must replace the connection.
        assertNotSame(connection, SelectedPrinterManager.getPrinterConnection());
        assertEquals("10.0.0.1 10.0.0.3 10.0.0.2", addresses(SelectedPrinterManager.getPrinterHistory()));
        SelectedPrinterManager.setSelectedPrinter(context, network("10.0.0.4"));
        assertEquals("10.0.0.4 10.0.0.1 10.0.0.3", addresses(SelectedPrinterManager.getPrinterHistory()));
        // Clearing the selection with null leaves all three history entries in place.
        SelectedPrinterManager.setSelectedPrinter(context, null);
        assertNull(SelectedPrinterManager.getSelectedPrinter());
        assertEquals(3, SelectedPrinterManager.getPrinterHistory().size());
    }
}
