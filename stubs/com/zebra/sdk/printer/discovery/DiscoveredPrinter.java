// Printer SDK stand-in: a printer found by discovery, with its discovery data.
package com.zebra.sdk.printer.discovery;

import java.util.Map;

public abstract class DiscoveredPrinter {
    public final String address;
    private final Map<String, String> discoveryDataMap;

    protected DiscoveredPrinter(String address, Map<String, String> discoveryDataMap) {
        this.address = address;
        this.discoveryDataMap = discoveryDataMap;
    }

    /** The printer's own map: changes made to it are kept. */
    public Map<String, String> getDiscoveryDataMap() {
        return discoveryDataMap;
    }
}
