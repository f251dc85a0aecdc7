// Printer SDK stand-in: reads the fields of a discovery reply.
package com.zebra.sdk.util.internal;

import java.nio.charset.StandardCharsets;

public class PacketParsingUtil {
    /** ASCII text cut at the first NUL, trimmed. */
    public static String parseGeneralString(byte[] packet, int offset, int size) {
        int end = offset;
        while (end < offset + size && packet[end] != 0) {
            end++;
        }
        return new String(packet, offset, end - offset, StandardCharsets.US_ASCII).trim();
    }

    /** Dotted decimal, e.g. 192.168.1.10. */
    public static String parseAddress(byte[] packet, int offset, int size) {
        StringBuilder address = new StringBuilder();
        for (int i = offset; i < offset + size; i++) {
            address.append(i > offset ? "." : "").append(byte2int(packet[i]));
        }
        return address.toString();
    }

    /** Upper-case hex with no separators, e.g. 00074D2A1B3C. */
    public static String parseGeneralByte(byte[] packet, int offset, int size) {
        byte[] field = new byte[size];
        System.arraycopy(packet, offset, field, 0, size);
        return StringUtilities.byteArrayToHexString(field);
    }

    public static boolean parseBoolean(byte[] packet, int offset, int size) {
        for (int i = offset; i < offset + size; i++) {
            if (packet[i] != 0) {
                return true;
            }
        }
        return false;
    }

    public static int byte2int(byte b) {
        return b & 0xFF;
    }
}
