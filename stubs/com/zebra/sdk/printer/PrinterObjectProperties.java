// Printer SDK stand-in: drive, name, extension and size of one stored file.
package com.zebra.sdk.printer;

public class PrinterObjectProperties {
}
