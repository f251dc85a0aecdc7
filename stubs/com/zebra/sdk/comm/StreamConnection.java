// Printer SDK stand-in: reading and writing shared by the connections that are a pair of streams.
package com.zebra.sdk.comm;

import com.zebra.sdk.util.internal.Sleeper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class StreamConnection implements Connection {
    protected int maxTimeoutForRead = 5000;
    protected int timeToWaitForMoreData = 500;

    /** The stream from the printer; throws when the connection is not open. */
    protected abstract InputStream getInputStream() throws ConnectionException;

    /** The stream to the printer; throws when the connection is not open. */
    protected abstract OutputStream getOutputStream() throws ConnectionException;

    @Override
    public void write(byte[] data) throws ConnectionException {
        write(data, 0, data.length);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws ConnectionException {
        try {
            OutputStream out = getOutputStream();
            out.write(data, offset, length);
            out.flush();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public void write(InputStream inputStream) throws ConnectionException {
        try {
            OutputStream out = getOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = inputStream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    /** Returns the bytes that have arrived so far, without waiting. */
    @Override
    public byte[] read() throws ConnectionException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        read(bytes);
        return bytes.toByteArray();
    }

    @Override
    public void read(OutputStream os) throws ConnectionException {
        try {
            InputStream in = getInputStream();
            for (int n; (n = in.available()) > 0; ) {
                byte[] buffer = new byte[n];
                n = in.read(buffer);
                if (n < 0) {
                    break;
                }
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public int readChar() throws ConnectionException {
        try {
            return getInputStream().read();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public int bytesAvailable() throws ConnectionException {
        try {
            return getInputStream().available();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public void waitForData(int msTimeBeforeTimeout) throws ConnectionException {
        long end = System.currentTimeMillis() + msTimeBeforeTimeout;
        while (bytesAvailable() == 0 && System.currentTimeMillis() < end) {
            Sleeper.sleep(10);
        }
    }

    @Override
    public int getMaxTimeoutForRead() {
        return maxTimeoutForRead;
    }

    @Override
    public int getTimeToWaitForMoreData() {
        return timeToWaitForMoreData;
    }

    @Override
    public void setMaxTimeoutForRead(int maxTimeoutForRead) {
        this.maxTimeoutForRead = maxTimeoutForRead;
    }

    @Override
    public void setTimeToWaitForMoreData(int timeToWaitForMoreData) {
        this.timeToWaitForMoreData = timeToWaitForMoreData;
    }

    @Override
    public byte[] sendAndWaitForResponse(byte[] data, int timeToWaitForResponse, int timeInterval, String responseEndTag) throws ConnectionException {
        write(data);
        return readReply(timeToWaitForResponse, timeInterval, responseEndTag);
    }

    @Override
    public void sendAndWaitForResponse(OutputStream request, InputStream response, int timeToWaitForResponse, int timeBetweenChecks, String responseEndTag) throws ConnectionException {
        write(response);
        copy(readReply(timeToWaitForResponse, timeBetweenChecks, responseEndTag), request);
    }

    @Override
    public byte[] sendAndWaitForValidResponse(byte[] dataToSend, int sleepDelay, int maxAttempts, ResponseValidator validator) throws ConnectionException {
        write(dataToSend);
        return readValidReply(sleepDelay, maxAttempts, validator);
    }

    @Override
    public void sendAndWaitForValidResponse(OutputStream request, InputStream response, int sleepDelay, int maxAttempts, ResponseValidator validator) throws ConnectionException {
        write(response);
        copy(readValidReply(sleepDelay, maxAttempts, validator), request);
    }

    /** Waits up to firstWait ms for the first byte, then reads until endTag arrives or no byte has come for moreWait ms. */
    private byte[] readReply(int firstWait, int moreWait, String endTag) throws ConnectionException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        long last = System.currentTimeMillis();
        int wait = firstWait;
        while (System.currentTimeMillis() - last <= wait) {
            if (bytesAvailable() > 0) {
                read(reply);
                last = System.currentTimeMillis();
                wait = moreWait;
                if (endTag != null && new String(reply.toByteArray(), StandardCharsets.ISO_8859_1).contains(endTag)) {
                    break;
                }
            } else {
                Sleeper.sleep(10);
            }
        }
        return reply.toByteArray();
    }

    private byte[] readValidReply(int sleepDelay, int maxAttempts, ResponseValidator validator) throws ConnectionException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        for (int i = 0; i < maxAttempts && !validator.isResponseComplete(reply.toByteArray()); i++) {
            Sleeper.sleep(sleepDelay);
            read(reply);
        }
        return reply.toByteArray();
    }

    private static void copy(byte[] data, OutputStream dest) throws ConnectionException {
        try {
            dest.write(data);
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }
}
