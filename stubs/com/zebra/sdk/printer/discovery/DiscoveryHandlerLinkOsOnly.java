// Printer SDK stand-in: passes on only the Link-OS printers a discovery finds.
package com.zebra.sdk.printer.discovery;

public class DiscoveryHandlerLinkOsOnly implements DiscoveryHandler {
    private final DiscoveryHandler handler;

    public DiscoveryHandlerLinkOsOnly(DiscoveryHandler handler) {
        this.handler = handler;
    }

    /** A Link-OS printer has a LINK_OS_MAJOR_VER that is a number other than 0. */
    @Override
    public void foundPrinter(DiscoveredPrinter printer) {
        try {
            if (Double.parseDouble(printer.getDiscoveryDataMap().get("LINK_OS_MAJOR_VER")) != 0) {
                handler.foundPrinter(printer);
            }
        } catch (NullPointerException | NumberFormatException e) {
            // not a Link-OS printer
        }
    }

    @Override
    public void discoveryFinished() {
        handler.discoveryFinished();
    }

    @Override
    public void discoveryError(String message) {
        handler.discoveryError(message);
    }
}
