// Printer SDK stand-in: sends a command string and reads the reply until the terminator or the timeouts.
package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;

public class PrinterCommandImpl implements PrinterCommand {
    private final String command;

    public PrinterCommandImpl(String command) {
        this.command = command;
    }

    @Override
    public byte[] sendAndWaitForResponse(Connection c, int maxTimeoutForRead, int timeToWaitForMoreData, String terminator) throws ConnectionException {
        return c.sendAndWaitForResponse(command.getBytes(), maxTimeoutForRead, timeToWaitForMoreData, terminator);
    }

    @Override
    public void sendAndWaitForResponse(OutputStream responseDest, Connection c, int maxTimeoutForRead, int timeToWaitForMoreData, String terminator) throws ConnectionException {
        c.sendAndWaitForResponse(responseDest, new ByteArrayInputStream(command.getBytes()), maxTimeoutForRead, timeToWaitForMoreData, terminator);
    }
}
