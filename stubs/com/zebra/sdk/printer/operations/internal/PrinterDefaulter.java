// Printer SDK stand-in: restores the factory settings with one printer command.
package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;

public class PrinterDefaulter {
    private final Connection connection;

    public PrinterDefaulter(Connection connection, PrinterLanguage language) {
        this.connection = connection;
    }

    public void execute() throws ConnectionException {
        connection.write("^XA^JUF^XZ".getBytes());
    }
}
