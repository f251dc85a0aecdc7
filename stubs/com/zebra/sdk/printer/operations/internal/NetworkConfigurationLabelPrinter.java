// Printer SDK stand-in: prints the network configuration label with one printer command.
package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;

public class NetworkConfigurationLabelPrinter {
    private final Connection connection;

    public NetworkConfigurationLabelPrinter(Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
        this.connection = connection;
    }

    public void execute() throws ConnectionException {
        connection.write("~WL".getBytes());
    }
}
