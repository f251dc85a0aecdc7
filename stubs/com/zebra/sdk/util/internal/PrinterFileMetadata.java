// Printer SDK stand-in: size, CRC and checksum of a file to store ("0000" = not computed).
package com.zebra.sdk.util.internal;

import java.io.IOException;
import java.io.InputStream;

public class PrinterFileMetadata {
    public final long size;
    public final String crc;
    public final String checksum;

    public PrinterFileMetadata(long size, String crc, String checksum) {
        this.size = size;
        this.crc = crc;
        this.checksum = checksum;
    }

    /** Reads {@code in} to its end and counts the bytes; the sums are not computed. */
    public PrinterFileMetadata(InputStream in) throws IOException {
        long count = 0;
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            count += n;
        }
        this.size = count;
        this.crc = "0000";
        this.checksum = "0000";
    }
}
