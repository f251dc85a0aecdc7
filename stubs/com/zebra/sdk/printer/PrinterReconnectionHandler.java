// Printer SDK stand-in: told when a printer is back online after a reconnection.
package com.zebra.sdk.printer;

public interface PrinterReconnectionHandler {
    void printerOnline(ZebraPrinterLinkOs printer, String firmwareVersion);
}
