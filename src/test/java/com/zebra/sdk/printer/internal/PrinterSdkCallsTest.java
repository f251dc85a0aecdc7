package com.zebra.sdk.printer.internal;

import com.zebra.printconnect.TestPrinter;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.comm.TcpConnection;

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

/** Job 14: the Link-OS printer calls no screen reaches, run against the printer stand-in over one TCP connection. */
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
        linkOs.calibrate();
        linkOs.reset();
        linkOs.restoreDefaults();
        linkOs.resetNetwork();
        linkOs.restoreNetworkDefaults();
        linkOs.printConfigurationLabel();
        linkOs.printNetworkConfigurationLabel();
        linkOs.printDirectoryLabel();
        linkOs.setClock("03-14-2025 09:26:53");
        String out = printer.waitForPrinted("rtc.time");
        for (String command : new String[] {"~JC", "~JR", "^XA^JUF^XZ", "~WR", "^XA^JUN^XZ", "~WC", "~WL", "^XA^WD*:*.*^XZ",
                "! U1 setvar \"rtc.date\" \"03-14-2025\"", "! U1 setvar \"rtc.time\" \"09:26:53\""}) {
            assertTrue(command, out.contains(command));
        }
    }

    @Test
    public void settingsAndFilesAreHandledBySgd() throws Exception {
        assertEquals("LabelPrinter1", linkOs.getSettingValue("device.friendly_name"));
        linkOs.setSetting("device.friendly_name", "Dock 4");
        linkOs.setSettings(Collections.singletonMap("media.printmode", "T"));
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("device.friendly_name", "Dock 4");
        expected.put("media.printmode", "T");
        assertEquals(expected, linkOs.getSettingsValues(Arrays.asList("device.friendly_name", "media.printmode")));
        assertEquals(Collections.singletonMap("print.tone", "15"), linkOs.processSettingsViaMap(Collections.singletonMap("print.tone", "15")));
        linkOs.sendCommand("^XA^DFE:SHELF.ZPL^FS^FO10,10^FN1^FS^XZ");
        assertTrue(linkOs.getSettingValue("file.dir").contains("E:SHELF.ZPL"));
        linkOs.deleteFile("E:SHELF.ZPL");
        assertFalse(linkOs.getSettingValue("file.dir").contains("SHELF"));
    }

    @Test
    public void plainStandInCallsFailWithTheirDeclaredException() {
        assertThrows(SettingsException.class, () -> linkOs.getAllSettings());
        assertThrows(ConnectionException.class, () -> linkOs.storeFileOnPrinter("^XA^XZ".getBytes(), "E:A.ZPL"));
        assertThrows(ConnectionException.class, () -> linkOs.getStorageInfo());
        assertThrows(ConnectionException.class, () -> linkOs.getObjectFromPrinter("E:A.ZPL"));
    }

    @Test
    public void hostStatusFlagsBecomeThePrinterStatus() throws Exception {
        String[] first = {"media.out", "head.open", "head.too_hot"};
        String[] second = {"device.paused", "ribbon.out", "buffer.full", "head.too_cold"};
        for (String flag : first) {
            SGD.SET(flag, "1", connection);
        }
        PrinterStatus status = ZebraPrinterFactory.getInstance(connection).getCurrentStatus();
        assertEquals(Arrays.asList(true, true, true, false, false, false, false, false), flags(status));
        for (String flag : first) {
            SGD.SET(flag, "0", connection);
        }
        for (String flag : second) {
            SGD.SET(flag, "1", connection);
        }
        status = ZebraPrinterFactory.getInstance(connection).getCurrentStatus();
        assertEquals(Arrays.asList(false, false, false, true, true, true, true, false), flags(status));
        for (String flag : second) {
            SGD.SET(flag, "0", connection);
        }
        status = ZebraPrinterFactory.getInstance(connection).getCurrentStatus();
        assertEquals(Arrays.asList(false, false, false, false, false, false, false, true), flags(status));
    }

    private static java.util.List<Boolean> flags(PrinterStatus s) {
        return Arrays.asList(s.isPaperOut, s.isHeadOpen, s.isHeadTooHot, s.isPaused, s.isRibbonOut, s.isReceiveBufferFull,
                s.isHeadCold, s.isReadyToPrint);
    }
}
