/*
 * Runs Link-OS printer calls from the Zebra SDK against a TestPrinter. setUp opens a TCP
 * connection on port 9100 and wraps it with ZebraPrinterFactory.getLinkOsPrinter. The tests check
 * the commands that reach the printer and the answers the SDK parses back. tearDown closes the
 * connection before the printer it is connected to.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.printconnect.TestPrinter;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The Link-OS printer calls no screen reaches, run against the printer stand-in over one TCP connection. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSdkCallsTest {
    private TestPrinter printer;
    private Connection connection;
    private ZebraPrinterLinkOs linkOs;

    @Before
    public void setUp() throws Exception {
        printer = TestPrinter.start(new HashMap<>());
        connection = new TcpConnection(TestPrinter.HOST, 9100);
        connection.open();
        linkOs = ZebraPrinterFactory.getLinkOsPrinter(connection);
    }

    @After
    public void tearDown() throws ConnectionException {
        connection.close();
        printer.close();
    }

    @Test
    public void printerCommandsReachThePrinter() throws Exception {
        // Each call sends one command. The array below lists them in the same order.
        linkOs.calibrate();
        linkOs.reset();
        linkOs.restoreDefaults();
        linkOs.resetNetwork();
        linkOs.restoreNetworkDefaults();
        linkOs.printConfigurationLabel();
        linkOs.printNetworkConfigurationLabel();
        linkOs.printDirectoryLabel();
        // setClock splits its argument into separate rtc.date and rtc.time setvar commands.
        linkOs.setClock("03-14-2025 09:26:53");
        // rtc.time is the last command sent, so waiting for it also covers the earlier commands.
        String out = printer.waitForPrinted("rtc.time");
        for (String command : new String[] {"~JC", "~JR", "^XA^JUF^XZ", "~WR", "^XA^JUN^XZ", "~WC", "~WL", "^XA^WD*:*.*^XZ",
                "! U1 setvar \"rtc.date\" \"03-14-2025\"", "! U1 setvar \"rtc.time\" \"09:26:53\""}) {
            assertTrue(command, out.contains(command));
        }
    }

    @Test
    public void settingsAndFilesAreHandledBySgd() throws Exception {
        // With no settings given, the printer's friendly name is LabelPrinter1.
        assertEquals("LabelPrinter1", linkOs.getSettingValue("device.friendly_name"));
        linkOs.setSetting("device.friendly_name", "Dock 4");
        linkOs.setSettings(Collections.singletonMap("media.printmode", "T"));
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("device.friendly_name", "Dock 4");
        expected.put("media.printmode", "T");
        // Map equality ignores order, so the LinkedHashMap checks only the returned names and
        // values.
        assertEquals(expected, linkOs.getSettingsValues(Arrays.asList("device.friendly_name", "media.printmode")));
        assertEquals(Collections.singletonMap("print.tone", "15"), linkOs.processSettingsViaMap(Collections.singletonMap("print.tone", "15")));
        // ^DF stores the format as E:SHELF.ZPL. It then appears in file.dir until deleteFile
        // removes it.
        linkOs.sendCommand("^XA^DFE:SHELF.ZPL^FS^FO10,10^FN1^FS^XZ");
        assertTrue(linkOs.getSettingValue("file.dir").contains("E:SHELF.ZPL"));
        linkOs.deleteFile("E:SHELF.ZPL");
        assertFalse(linkOs.getSettingValue("file.dir").contains("SHELF"));
    }

    @Test
    public void aStoredFormatComesBackOverHzo() throws Exception {
        linkOs.sendCommand("^XA^DFE:HZO.ZPL^FS^FO40,40^A0N,28,28^FN7^FS^XZ");
        long start = System.currentTimeMillis();
        // The stored format is read back, and the time check requires the answer within 2 seconds.
        String format = new String(linkOs.getPrinterDownloadableObjectFromPrinter("E:HZO.ZPL"));
        assertTrue(System.currentTimeMillis() - start < 2000);
        assertTrue(format, format.contains("^FO40,40^A0N,28,28^FN7^FS"));
        // The request for the object does not appear in the printed output.
        assertFalse(printer.printed().contains("HZO,"));
        assertThrows(ZebraIllegalArgumentException.class, () -> linkOs.getPrinterDownloadableObjectFromPrinter("E:NONE.ZPL"));
    }

    @Test
    public void aMultichannelConnectionIsReestablished() throws Exception {
        ZebraPrinterLinkOs[] online = new ZebraPrinterLinkOs[1];
        // The connection pairs port 9100 with 9200, and the reestablisher waits up to 10000 ms. A
        // lambda cannot assign a local variable, so the callback stores the printer in a
        // one-element array.
        new MultichannelTcpConnection(TestPrinter.HOST, 9100, 9200).getConnectionReestablisher(10000)
                .reestablishConnection((printer, firmwareVersion) -> online[0] = printer);
        assertEquals("LabelPrinter1", online[0].getSettingValue("device.friendly_name"));
        // The connection comes from the reestablisher, so the test closes it itself.
        online[0].getConnection().close();
    }
}
