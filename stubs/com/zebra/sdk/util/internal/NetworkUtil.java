// Printer SDK stand-in: network helpers.
package com.zebra.sdk.util.internal;

import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.NetworkDiscoverer;

import java.util.Collections;

public class NetworkUtil {
    /** Asynchronous directed discovery of one host. */
    public static void startSinglePrinterDiscovery(String address, DiscoveryHandler handler) throws DiscoveryException {
        NetworkDiscoverer.findPrinters(handler, Collections.singletonList(address));
    }
}
