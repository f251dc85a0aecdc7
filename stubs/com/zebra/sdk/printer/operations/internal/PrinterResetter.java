// Printer SDK stand-in: resets the printer with one printer command.
package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;

public class PrinterResetter {
    private final Connection connection;

    public PrinterResetter(Connection connection, PrinterLanguage language) {
        this.connection = connection;
    }

    public void execute() throws ConnectionException {
        connection.write("~JR".getBytes());
    }
}
