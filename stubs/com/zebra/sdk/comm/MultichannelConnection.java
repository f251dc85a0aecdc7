// Printer SDK stand-in: a printing channel and a status channel to one printer, used as one Connection.
package com.zebra.sdk.comm;

import java.io.InputStream;
import java.io.OutputStream;

/** Writes go to the printing channel; replies (SGD, ~HS) are asked and read on the status channel. */
public abstract class MultichannelConnection implements Connection {
    protected final Connection printingChannel;
    protected final Connection statusChannel;

    protected MultichannelConnection(Connection printingChannel, Connection statusChannel) {
        this.printingChannel = printingChannel;
        this.statusChannel = statusChannel;
    }

    public Connection getPrintingChannel() {
        return printingChannel;
    }

    public Connection getStatusChannel() {
        return statusChannel;
    }

    @Override
    public void open() throws ConnectionException {
        printingChannel.open();
        try {
            statusChannel.open();
        } catch (ConnectionException e) {
            printingChannel.close();
            throw e;
        }
    }

    @Override
    public void close() throws ConnectionException {
        try {
            printingChannel.close();
        } finally {
            statusChannel.close();
        }
    }

    @Override
    public boolean isConnected() {
        return printingChannel.isConnected() || statusChannel.isConnected();
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        printingChannel.write(data);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws ConnectionException {
        printingChannel.write(data, offset, length);
    }

    @Override
    public void write(InputStream inputStream) throws ConnectionException {
        printingChannel.write(inputStream);
    }

    @Override
    public byte[] read() throws ConnectionException {
        return statusChannel.read();
    }

    @Override
    public int readChar() throws ConnectionException {
        return statusChannel.readChar();
    }

    @Override
    public void read(OutputStream os) throws ConnectionException {
        statusChannel.read(os);
    }

    @Override
    public int bytesAvailable() throws ConnectionException {
        return statusChannel.bytesAvailable();
    }

    @Override
    public String getSimpleConnectionName() {
        return printingChannel.getSimpleConnectionName();
    }

    @Override
    public void waitForData(int msTimeBeforeTimeout) throws ConnectionException {
        statusChannel.waitForData(msTimeBeforeTimeout);
    }

    @Override
    public int getMaxTimeoutForRead() {
        return statusChannel.getMaxTimeoutForRead();
    }

    @Override
    public int getTimeToWaitForMoreData() {
        return statusChannel.getTimeToWaitForMoreData();
    }

    @Override
    public void setMaxTimeoutForRead(int maxTimeoutForRead) {
        printingChannel.setMaxTimeoutForRead(maxTimeoutForRead);
        statusChannel.setMaxTimeoutForRead(maxTimeoutForRead);
    }

    @Override
    public void setTimeToWaitForMoreData(int timeToWaitForMoreData) {
        printingChannel.setTimeToWaitForMoreData(timeToWaitForMoreData);
        statusChannel.setTimeToWaitForMoreData(timeToWaitForMoreData);
    }

    @Override
    public byte[] sendAndWaitForResponse(byte[] data, int timeToWaitForResponse, int timeInterval, String responseEndTag) throws ConnectionException {
        return statusChannel.sendAndWaitForResponse(data, timeToWaitForResponse, timeInterval, responseEndTag);
    }

    @Override
    public void sendAndWaitForResponse(OutputStream request, InputStream response, int timeToWaitForResponse, int timeBetweenChecks, String responseEndTag) throws ConnectionException {
        statusChannel.sendAndWaitForResponse(request, response, timeToWaitForResponse, timeBetweenChecks, responseEndTag);
    }

    @Override
    public byte[] sendAndWaitForValidResponse(byte[] dataToSend, int sleepDelay, int maxAttempts, ResponseValidator validator) throws ConnectionException {
        return statusChannel.sendAndWaitForValidResponse(dataToSend, sleepDelay, maxAttempts, validator);
    }

    @Override
    public void sendAndWaitForValidResponse(OutputStream request, InputStream response, int sleepDelay, int maxAttempts, ResponseValidator validator) throws ConnectionException {
        statusChannel.sendAndWaitForValidResponse(request, response, sleepDelay, maxAttempts, validator);
    }
}
