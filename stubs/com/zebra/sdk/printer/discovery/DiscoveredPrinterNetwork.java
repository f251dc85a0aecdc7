// Printer SDK stand-in: a printer found on the network.
package com.zebra.sdk.printer.discovery;

import java.util.HashMap;
import java.util.Map;

public class DiscoveredPrinterNetwork extends DiscoveredPrinter {
    public DiscoveredPrinterNetwork(String address, int port) {
        super(address, new HashMap<String, String>());
        getDiscoveryDataMap().put("ADDRESS", address);
        getDiscoveryDataMap().put("PORT_NUMBER", String.valueOf(port));
    }

    /** The map (with ADDRESS) becomes this printer's discovery map. */
    public DiscoveredPrinterNetwork(Map<String, String> discoveryData) {
        super(discoveryData.get("ADDRESS"), discoveryData);
    }
}
