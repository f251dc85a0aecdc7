/*
 * Opens a USB printer device for bulk transfers and hands out streams over it. connect() must run
 * before close() or either stream getter. It chooses interface 0 and its IN and OUT endpoints,
 * then opens and claims the connection that the other members share.
 */
package com.zebra.sdk.comm;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.comm.internal.ZebraSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ZebraUsbSocket implements ZebraSocket {
	private UsbDevice device;
	private UsbInterface usbInterface;
	private UsbManager usbManager;
	private UsbDeviceConnection connection;
	private UsbEndpoint inEndpoint;
	UsbEndpoint outEndpoint;

	public ZebraUsbSocket(UsbManager usbManager, UsbDevice device) {
		this.device = device;
		this.usbManager = usbManager;

	}

	@Override
	public void close() throws IOException {
		// The connection is closed even when release fails; that failure is reported only
		// afterwards.
		boolean released = connection.releaseInterface(usbInterface);
		connection.close();

		if (!released)
			throw new IOException("USB Connection failed to release");
	}

	@Override
	public void connect() throws IOException {
		usbInterface = device.getInterface(0);
		// If the interface has several endpoints in one direction, the last one found is used.
		for (int i = 0; i < usbInterface.getEndpointCount(); ++i) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				outEndpoint = endpoint;
			} else if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
				inEndpoint = endpoint;
			}
		}

		connection = usbManager.openDevice(device);
		// Without USB permission for the device, openDevice gives null.
		if (connection == null)
			throw new IOException("USB device could not be opened");

		// The true flag forces the claim, detaching any kernel driver bound to the interface.
		if (!connection.claimInterface(usbInterface, true))
			throw new IOException("USB interface could not be claimed");

	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Each call builds a new stream, so bytes buffered by one stream are not seen by another.
		return new UsbInputStream(connection, inEndpoint);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return new UsbOutputStream(connection, outEndpoint);
	}

}
