// Printer SDK stand-in: writes to a USB bulk OUT endpoint.
package com.zebra.sdk.comm;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;
import java.io.OutputStream;

class UsbOutputStream extends OutputStream {
    private final UsbDeviceConnection connection;
    private final UsbEndpoint outEndpoint;

    UsbOutputStream(UsbDeviceConnection connection, UsbEndpoint outEndpoint) {
        this.connection = connection;
        this.outEndpoint = outEndpoint;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (connection.bulkTransfer(outEndpoint, buffer, offset, count, 5000) < 0) {
            throw new IOException("USB bulk transfer failed");
        }
    }
}
