// Printer SDK stand-in: Set-Get-Do commands ("! U1 getvar/setvar") on a printer connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ResponseValidator;

public class SGD {
    private static final int POLL_MS = 10;

    /** The reply is one quoted value with no terminator: it is complete once the closing quote has come. */
    private static final ResponseValidator QUOTED_VALUE = new ResponseValidator() {
        @Override
        public boolean isResponseComplete(byte[] data) {
            String s = new String(data).trim();
            return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"");
        }
    };

    /** Returns the value without its quotes, "" when the printer sends nothing within the connection's read timeout. */
    public static String GET(String setting, Connection c) throws ConnectionException {
        byte[] command = ("! U1 getvar \"" + setting + "\"\r\n").getBytes();
        String reply = new String(c.sendAndWaitForValidResponse(command, POLL_MS, Math.max(1, c.getMaxTimeoutForRead() / POLL_MS), QUOTED_VALUE)).trim();
        if (reply.length() >= 2 && reply.startsWith("\"") && reply.endsWith("\"")) {
            reply = reply.substring(1, reply.length() - 1);
        }
        return reply;
    }

    public static void SET(String setting, String value, Connection c) throws ConnectionException {
        c.write(("! U1 setvar \"" + setting + "\" \"" + value + "\"\r\n").getBytes());
    }
}
