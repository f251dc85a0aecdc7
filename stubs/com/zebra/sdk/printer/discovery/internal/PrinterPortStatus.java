// Printer SDK stand-in: the port status byte of a discovery reply.
package com.zebra.sdk.printer.discovery.internal;

public enum PrinterPortStatus {
    OFFLINE(0, "Offline"), ONLINE(1, "Online"), UNKNOWN(-1, "Unknown");

    private final int value;
    private final String text;

    PrinterPortStatus(int value, String text) {
        this.value = value;
        this.text = text;
    }

    /** Values that match no constant give UNKNOWN. */
    public static PrinterPortStatus intToEnum(int value) {
        for (PrinterPortStatus s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return text;
    }
}
