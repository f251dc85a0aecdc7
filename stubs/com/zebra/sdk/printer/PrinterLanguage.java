// Printer SDK stand-in: the command language a printer is set to (device.languages).
package com.zebra.sdk.printer;

public enum PrinterLanguage {
    ZPL, LINE_PRINT
}
