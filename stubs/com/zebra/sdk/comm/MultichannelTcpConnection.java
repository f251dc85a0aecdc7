// Printer SDK stand-in: TCP printing channel (9100) and Link-OS status channel (9200) to one printer.
package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.TcpConnectionReestablisher;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

public class MultichannelTcpConnection extends MultichannelConnection {
    public MultichannelTcpConnection(String address, int printingPort, int statusPort) {
        super(new TcpConnection(address, printingPort), new TcpConnection(address, statusPort));
    }

    public MultichannelTcpConnection(DiscoveredPrinter printer) {
        this(printer.address, portOf(printer), 9200);
    }

    private static int portOf(DiscoveredPrinter printer) {
        String port = printer.getDiscoveryDataMap().get("PORT_NUMBER");
        return port == null ? 9100 : Integer.parseInt(port);
    }

    @Override
    public ConnectionReestablisher getConnectionReestablisher(long timeBetweenRetries) throws ConnectionException {
        return new TcpConnectionReestablisher(this, timeBetweenRetries);
    }
}
