// Printer SDK stand-in: resets the print server with one printer command.
package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;

public class NetworkResetter {
    private final Connection connection;

    public NetworkResetter(Connection connection, PrinterLanguage language) {
        this.connection = connection;
    }

    public void execute() throws ConnectionException {
        connection.write("~WR".getBytes());
    }
}
