// Printer SDK stand-in (plain stand-in): the printer's storage information is not available and always fails.
package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.StorageInfo;

import java.util.List;

public class StorageInfoGrabber {
    public StorageInfoGrabber(Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
    }

    public List<StorageInfo> execute() throws ConnectionException {
        throw new ConnectionException("Printer SDK stand-in: storage information is not supported");
    }
}
