// Printer SDK stand-in: a discovery reply that cannot be decoded.
package com.zebra.sdk.printer.discovery.internal;

public class DiscoveryPacketDecodeException extends Exception {
    public DiscoveryPacketDecodeException(String message) {
        super(message);
    }
}
