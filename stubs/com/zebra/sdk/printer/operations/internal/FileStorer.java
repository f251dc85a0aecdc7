// Printer SDK stand-in (plain stand-in): storing fonts and files on the printer is not available and always fails.
package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.util.internal.PrinterFileDescriptor;

import java.util.List;

public class FileStorer {
    public FileStorer(List<PrinterFileDescriptor> files, Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
    }

    public void execute() throws ConnectionException {
        throw new ConnectionException("Printer SDK stand-in: storing fonts and files is not supported");
    }
}
