// Printer SDK stand-in: a discovery could not run.
package com.zebra.sdk.printer.discovery;

public class DiscoveryException extends Exception {
    public DiscoveryException(String message) {
        super(message);
    }
}
