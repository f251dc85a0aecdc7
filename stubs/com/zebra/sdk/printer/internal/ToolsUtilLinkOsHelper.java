// Printer SDK stand-in: the directory label and the printer clock.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.SGD;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolsUtilLinkOsHelper {
    /** "MM-DD-YYYY", "HH:MM:SS" or both separated by blanks, as rtc.date and rtc.time take them. */
    private static final Pattern CLOCK = Pattern.compile("(\\d{2}-\\d{2}-\\d{4})?\\s*(\\d{2}:\\d{2}:\\d{2})?");

    private final Connection connection;

    public ToolsUtilLinkOsHelper(Connection connection, PrinterLanguage language) {
        this.connection = connection;
    }

    public void printDirectoryLabel() throws ConnectionException {
        connection.write("^XA^WD*:*.*^XZ".getBytes());
    }

    public void setClock(String clockDate) throws ConnectionException, ZebraIllegalArgumentException {
        Matcher m = CLOCK.matcher(clockDate.trim());
        if (!m.matches() || (m.group(1) == null && m.group(2) == null)) {
            throw new ZebraIllegalArgumentException("Invalid clock value: " + clockDate);
        }
        if (m.group(1) != null) {
            SGD.SET("rtc.date", m.group(1), connection);
        }
        if (m.group(2) != null) {
            SGD.SET("rtc.time", m.group(2), connection);
        }
    }
}
