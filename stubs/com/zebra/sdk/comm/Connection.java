// Printer SDK stand-in: a byte pipe to a printer.
package com.zebra.sdk.comm;

import java.io.InputStream;
import java.io.OutputStream;

public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    void write(byte[] data, int offset, int length) throws ConnectionException;

    void write(InputStream inputStream) throws ConnectionException;

    byte[] read() throws ConnectionException;

    int readChar() throws ConnectionException;

    void read(OutputStream os) throws ConnectionException;

    boolean isConnected();

    int bytesAvailable() throws ConnectionException;

    String getSimpleConnectionName();

    void waitForData(int msTimeBeforeTimeout) throws ConnectionException;

    int getMaxTimeoutForRead();

    int getTimeToWaitForMoreData();

    void setMaxTimeoutForRead(int maxTimeoutForRead);

    void setTimeToWaitForMoreData(int timeToWaitForMoreData);

    byte[] sendAndWaitForResponse(byte[] data, int timeToWaitForResponse, int timeInterval, String responseEndTag) throws ConnectionException;

    /** Sends what {@code response} holds and copies the reply into {@code request} (the names are the callers'). */
    void sendAndWaitForResponse(OutputStream request, InputStream response, int timeToWaitForResponse, int timeBetweenChecks, String responseEndTag) throws ConnectionException;

    byte[] sendAndWaitForValidResponse(byte[] dataToSend, int sleepDelay, int maxAttempts, ResponseValidator validator) throws ConnectionException;

    void sendAndWaitForValidResponse(OutputStream request, InputStream response, int sleepDelay, int maxAttempts, ResponseValidator validator) throws ConnectionException;

    ConnectionReestablisher getConnectionReestablisher(long timeBetweenRetries) throws ConnectionException;
}
