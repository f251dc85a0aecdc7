// Printer SDK stand-in: a Bluetooth printer.
package com.zebra.sdk.printer.discovery;

import java.util.HashMap;

public class DiscoveredPrinterBluetooth extends DiscoveredPrinter {
    public String friendlyName;

    public DiscoveredPrinterBluetooth(String address, String friendlyName) {
        super(address, new HashMap<String, String>());
        this.friendlyName = friendlyName;
        getDiscoveryDataMap().put("ADDRESS", address);
    }
}
