// Printer SDK stand-in: sleeping that keeps an interrupt for the caller to see.
package com.zebra.sdk.util.internal;

public class Sleeper {
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
