package com.zebra.printconnect.event;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

/**
 * PrinterDiscovered event
 */
public class DiscoveredPrinterEvent {
    /**
     * Final, so the printer reference is fixed at construction; it is stored as given, with no
     * null check.
     */
    private final DiscoveredPrinter discoveredPrinter;

    /**
     * Constructor
     * @param discoveredPrinter the discovered printer class
     */
    public DiscoveredPrinterEvent(DiscoveredPrinter discoveredPrinter){
        this.discoveredPrinter = discoveredPrinter;
    }

    /**
     *
     * @return the discoveredPrinter
     */
    public DiscoveredPrinter getDiscoveredPrinter(){ return this.discoveredPrinter; }
}
