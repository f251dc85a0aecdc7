// Printer SDK stand-in: waits for a printer to come back and reconnects to it.
package com.zebra.sdk.comm;

import com.zebra.sdk.printer.PrinterReconnectionHandler;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.util.concurrent.TimeoutException;

public interface ConnectionReestablisher {
    void reestablishConnection(PrinterReconnectionHandler handler) throws DiscoveryException, ConnectionException, TimeoutException, ZebraPrinterLanguageUnknownException;
}
