// Printer SDK stand-in: ZPL command helpers.
package com.zebra.sdk.util.internal;

public class ZPLUtilities {
    /** The ZPL that asks the printer for a stored object as XML. */
    public static String getHZO(String fileName) {
        return "^XA^HZO," + fileName + "^XZ";
    }

    /** Replaces the format prefix ^ and the control prefix ~ with the printer's internal characters 0x1E and 0x10. */
    public static String replaceAllWithInternalCharacters(String zpl) {
        return zpl.replace('^', '\u001E').replace('~', '\u0010');
    }
}
