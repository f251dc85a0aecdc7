// Printer SDK stand-in: calibrates the media with one printer command.
package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;

public class PrinterCalibrator {
    private final Connection connection;

    public PrinterCalibrator(Connection connection, PrinterLanguage language) {
        this.connection = connection;
    }

    public void execute() throws ConnectionException {
        connection.write("~JC".getBytes());
    }
}
