// Printer SDK stand-in: a 1-bit image for the printer.
package com.zebra.sdk.graphics;

public interface ZebraImageI {
    int getWidth();

    int getHeight();

    /** The rows, each padded to whole bytes (ceil(width / 8) per row), most significant bit first, 1 = black. */
    byte[] getMonochromeData();
}
