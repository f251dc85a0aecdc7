// Printer SDK stand-in: a bad argument given to a printer operation.
package com.zebra.sdk.device;

public class ZebraIllegalArgumentException extends Exception {
    public ZebraIllegalArgumentException(String message) {
        super(message);
    }
}
