// Printer SDK stand-in: one printer alert (condition, destination, on set/clear, address, port).
package com.zebra.sdk.printer;

public class PrinterAlert {
    private final String condition;
    private final String destination;

    public PrinterAlert(String condition, String destination, boolean onSet, boolean onClear, String address, int port, boolean quelling) {
        this.condition = condition;
        this.destination = destination;
    }

    public String getCondition() {
        return condition;
    }

    public String getDestination() {
        return destination;
    }
}
