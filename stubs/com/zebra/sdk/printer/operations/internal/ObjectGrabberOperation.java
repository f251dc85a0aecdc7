// Printer SDK stand-in (plain stand-in): grabbing stored objects from the printer is not available and always fails.
package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;

import java.io.InputStream;

public class ObjectGrabberOperation {
    public ObjectGrabberOperation(String filePath, Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
    }

    public InputStream execute() throws ConnectionException, ZebraIllegalArgumentException {
        throw new ConnectionException("Printer SDK stand-in: grabbing objects from the printer is not supported");
    }
}
