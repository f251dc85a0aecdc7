// Printer SDK stand-in: an RFCOMM serial-port (SPP) socket to a Bluetooth printer.
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnection extends StreamConnection {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String macAddress;
    protected String friendlyName = "";
    protected boolean isConnected = false;
    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected BluetoothSocket commLink;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        if (isConnected) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new ConnectionException("No Bluetooth adapter");
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);
            commLink = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            commLink.connect();
            inputStream = commLink.getInputStream();
            outputStream = commLink.getOutputStream();
            friendlyName = device.getName();
            isConnected = true;
        } catch (IOException e) {
            throw new ConnectionException("Could not connect to " + macAddress + ": " + e.getMessage());
        }
    }

    @Override
    public void close() throws ConnectionException {
        if (isConnected) {
            isConnected = false;
            try {
                inputStream.close();
                outputStream.close();
                commLink.close();
            } catch (IOException e) {
                throw new ConnectionException(e.getMessage());
            }
        }
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public String getSimpleConnectionName() {
        return macAddress;
    }

    @Override
    protected InputStream getInputStream() throws ConnectionException {
        checkOpen();
        return inputStream;
    }

    @Override
    protected OutputStream getOutputStream() throws ConnectionException {
        checkOpen();
        return outputStream;
    }

    private void checkOpen() throws ConnectionException {
        if (!isConnected) {
            throw new ConnectionException("The connection to " + macAddress + " is not open");
        }
    }

    @Override
    public ConnectionReestablisher getConnectionReestablisher(long timeBetweenRetries) throws ConnectionException {
        // Every call throws, where the Zebra SDK gives a reestablisher for Bluetooth connections.
        throw new ConnectionException("Printer SDK stand-in: no connection reestablisher for Bluetooth connections");
    }
}
