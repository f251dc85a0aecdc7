// Printer SDK stand-in: string helpers.
package com.zebra.sdk.util.internal;

public class StringUtilities {
    /** Upper-case hex, two digits a byte. */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
