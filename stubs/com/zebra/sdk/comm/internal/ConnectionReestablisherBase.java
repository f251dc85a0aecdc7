// Printer SDK stand-in: what every connection reestablisher keeps: the connection, the timeout and its start.
package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;

import java.util.concurrent.TimeoutException;

public abstract class ConnectionReestablisherBase {
    protected Connection zebraPrinterConnection;
    protected long timeout;
    protected long startTime;

    protected ConnectionReestablisherBase(Connection connection, long timeoutInMilliseconds) {
        this.zebraPrinterConnection = connection;
        this.timeout = timeoutInMilliseconds;
        this.startTime = System.currentTimeMillis();
    }

    protected void timeoutCheck() throws TimeoutException {
        if (System.currentTimeMillis() - startTime > timeout) {
            throw new TimeoutException("The printer did not come back within " + timeout + " ms");
        }
    }
}
