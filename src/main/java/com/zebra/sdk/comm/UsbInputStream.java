/*
 * Wraps a USB bulk IN endpoint as an InputStream. available() pulls up to 1024 bytes from the
 * device into tempBufferedData. Every later read or skip drains that buffer before touching the
 * device again. Only when the buffer is empty does a call issue a bulkTransfer with a 500 ms
 * timeout.
 */
package com.zebra.sdk.comm;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.zebra.sdk.util.internal.Sleeper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

class UsbInputStream extends InputStream {

	private UsbDeviceConnection connection;
	private UsbEndpoint inEndpoint;

	/**
	 * Bytes fetched by available() but not yet returned; null or empty means the next call goes to
	 * the device.
	 */
	byte[] tempBufferedData = null;

	public UsbInputStream(UsbDeviceConnection connection, UsbEndpoint inEndpoint) {
		this.connection = connection;
		this.inEndpoint = inEndpoint;

	}

	@Override
	public int available() throws IOException {

		int length = 0;
		byte[] buffer;
		if (tempBufferedData != null && tempBufferedData.length > 0) {
			length = tempBufferedData.length;
		} else {//Read data from usb and store it
			buffer= new byte[1024];
			// This goes through read(byte[]), so it costs the 250 ms sleep plus a device transfer;
			// the bytes are kept so a later read still returns them.
			length = read(buffer);
			if (length > 0)
				tempBufferedData = Arrays.copyOfRange(buffer, 0, length);
			if (length < 0) length = 0;
			
		}

		return length;

	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		int b;
		if (tempBufferedData != null && tempBufferedData.length > 0) {
			b = tempBufferedData[0] & 0xFF;
			// Drops the returned byte by copying the rest, so 3 buffered bytes leave 2.
			tempBufferedData = Arrays.copyOfRange(tempBufferedData, 1,
					tempBufferedData.length);
		} else {
			byte[] buffer = new byte[1];
			int numBytesRead = connection.bulkTransfer(inEndpoint, buffer,
					buffer.length, 500);
			// A transfer result of zero or below is reported as end of data (-1).
			b = numBytesRead <= 0 ? -1 : buffer[0] & 0xFF;
		}
		return b;
	}

	@Override
	public int read(byte buffer[]) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		int currentlyReadBytes = -1;
		// Every call waits 250 ms first, whether or not data is already buffered.
		Sleeper.sleep(250);

		if (tempBufferedData != null && tempBufferedData.length > 0) {

			currentlyReadBytes = 0;

			int offset = 0;
			// Copying stops at byteCount, at the end of buffer or at the end of the buffered data;
			// for example, 10 buffered bytes with byteCount 4 copy 4 and keep 6, while 3 buffered
			// bytes copy 3 and clear the buffer.
			for (int i = 0; i < byteCount; ++i) {
				if (byteOffset + offset < buffer.length
						&& offset < tempBufferedData.length) {
					buffer[byteOffset + offset] = tempBufferedData[offset];
					++offset;
					++currentlyReadBytes;
				} else {
					break;
				}
			}

			if (currentlyReadBytes < tempBufferedData.length)
				tempBufferedData = Arrays.copyOfRange(tempBufferedData,
						currentlyReadBytes, tempBufferedData.length);
			else
				tempBufferedData = null;
		} else {

			// The transfer is sized to byteCount, and the received bytes are copied in starting at
			// byteOffset.
			byte[] temporaryBuffer = new byte[byteCount];
			int numBytesRead = connection.bulkTransfer(inEndpoint,
					temporaryBuffer, temporaryBuffer.length, 500);
			if (numBytesRead != -1) {
				for (int i = 0; i < numBytesRead; ++i) {
					buffer[byteOffset + i] = temporaryBuffer[i];
				}
				currentlyReadBytes = numBytesRead;
			}

		}
		return currentlyReadBytes;

	}

	@Override
	public long skip(long byteCount) throws IOException {

		// Bytes already buffered by available() are skipped first; only then is the device read.
		if (tempBufferedData != null && tempBufferedData.length > 0) {
			// For example, 5 buffered bytes with byteCount 8 skip 5 and clear the buffer; the
			// device is not read in this call.
			int skipped = (int) Math.min(byteCount, tempBufferedData.length);
			tempBufferedData = skipped < tempBufferedData.length ? Arrays.copyOfRange(tempBufferedData, skipped, tempBufferedData.length) : null;
			return skipped;
		}
		byte[] dummy = new byte[(int) byteCount];
		int bytesRead = connection.bulkTransfer(inEndpoint, dummy, (int) byteCount, 500);

		return bytesRead < 0 ? 0 : bytesRead;

	}

}
