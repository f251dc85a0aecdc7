// Printer SDK stand-in (plain stand-in): listing the printer's stored objects is not available and always fails.
package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterObjectProperties;

import java.util.List;

public class ObjectsListingOperation {
    public ObjectsListingOperation(Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
    }

    public List<PrinterObjectProperties> execute() throws ConnectionException, ZebraIllegalArgumentException {
        throw new ConnectionException("Printer SDK stand-in: listing objects on the printer is not supported");
    }
}
