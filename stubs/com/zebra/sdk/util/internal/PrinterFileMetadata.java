// Printer SDK stand-in: the size of a file to store.
package com.zebra.sdk.util.internal;

import java.io.IOException;
import java.io.InputStream;

public class PrinterFileMetadata {
    public final long size;

    public PrinterFileMetadata(long size, String crc, String checksum) {
        this.size = size;
    }

    /** Reads {@code in} to its end and counts the bytes. */
    public PrinterFileMetadata(InputStream in) throws IOException {
        long count = 0;
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            count += n;
        }
        this.size = count;
    }
}
