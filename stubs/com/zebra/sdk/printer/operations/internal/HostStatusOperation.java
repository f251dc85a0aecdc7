// Printer SDK stand-in: asks the printer's host status (~HS) and reads its three status strings into a PrinterStatus.
package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ResponseValidator;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterStatus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostStatusOperation {
    private static final int POLL_MS = 10;
    private static final Pattern STATUS_STRING = Pattern.compile("\u0002([^\u0003]*)\u0003");

    /** The reply is three strings, each framed STX ... ETX. */
    private static final ResponseValidator THREE_STRINGS = new ResponseValidator() {
        @Override
        public boolean isResponseComplete(byte[] data) {
            int etx = 0;
            for (byte b : data) {
                if (b == 3) {
                    etx++;
                }
            }
            return etx >= 3;
        }
    };

    private final Connection connection;

    public HostStatusOperation(Connection connection, PrinterLanguage language) {
        this.connection = connection;
    }

    public PrinterStatus execute() throws ConnectionException {
        byte[] reply = connection.sendAndWaitForValidResponse("~HS".getBytes(), POLL_MS, Math.max(1, connection.getMaxTimeoutForRead() / POLL_MS), THREE_STRINGS);
        List<String[]> fields = new ArrayList<String[]>();
        Matcher m = STATUS_STRING.matcher(new String(reply, StandardCharsets.ISO_8859_1));
        while (m.find()) {
            fields.add(m.group(1).split(","));
        }
        if (fields.size() < 2 || fields.get(0).length < 12 || fields.get(1).length < 4) {
            throw new ConnectionException("Malformed host status reply: " + new String(reply, StandardCharsets.ISO_8859_1));
        }
        String[] first = fields.get(0);
        String[] second = fields.get(1);
        PrinterStatus status = new PrinterStatus();
        status.isPaperOut = isSet(first[1]);
        status.isPaused = isSet(first[2]);
        status.isReceiveBufferFull = isSet(first[5]);
        status.isPartialFormatInProgress = isSet(first[7]);
        status.isHeadCold = isSet(first[10]);
        status.isHeadTooHot = isSet(first[11]);
        status.isHeadOpen = isSet(second[2]);
        status.isRibbonOut = isSet(second[3]);
        status.isReadyToPrint = !(status.isPaperOut || status.isPaused || status.isHeadOpen || status.isRibbonOut
                || status.isReceiveBufferFull || status.isHeadTooHot || status.isHeadCold);
        return status;
    }

    private static boolean isSet(String flag) {
        return "1".equals(flag.trim());
    }
}
