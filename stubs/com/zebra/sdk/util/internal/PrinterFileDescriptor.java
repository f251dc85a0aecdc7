// Printer SDK stand-in: a file to store on the printer (its data, name on the printer and metadata).
package com.zebra.sdk.util.internal;

import java.io.InputStream;

public class PrinterFileDescriptor {
    public final InputStream data;
    public final String fileName;
    public final PrinterFileMetadata metadata;

    public PrinterFileDescriptor(InputStream data, String fileName, PrinterFileMetadata metadata) {
        this.data = data;
        this.fileName = fileName;
        this.metadata = metadata;
    }
}
