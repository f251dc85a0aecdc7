// Printer SDK stand-in: the printer's command language is not one the SDK can drive.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
