// Printer SDK stand-in: a command sent to the printer whose reply is read back.
package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.OutputStream;

public interface PrinterCommand {
    byte[] sendAndWaitForResponse(Connection c, int maxTimeoutForRead, int timeToWaitForMoreData, String terminator) throws ConnectionException;

    void sendAndWaitForResponse(OutputStream responseDest, Connection c, int maxTimeoutForRead, int timeToWaitForMoreData, String terminator) throws ConnectionException;
}
