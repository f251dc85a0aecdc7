// Printer SDK stand-in: prints the configuration label with one printer command.
package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;

public class ConfigurationLabelPrinter {
    private final Connection connection;

    public ConfigurationLabelPrinter(Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
        this.connection = connection;
    }

    public void execute() throws ConnectionException {
        connection.write("~WC".getBytes());
    }
}
