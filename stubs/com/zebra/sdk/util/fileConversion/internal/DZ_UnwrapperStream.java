// Printer SDK stand-in (plain stand-in): unwrapping DZ objects is not available; building or reading the stream fails.
package com.zebra.sdk.util.fileConversion.internal;

import java.io.IOException;
import java.io.InputStream;

public class DZ_UnwrapperStream extends InputStream {
    private static final String UNSUPPORTED = "Printer SDK stand-in: unwrapping DZ objects is not supported";

    public DZ_UnwrapperStream(InputStream in) throws IOException {
        throw new IOException(UNSUPPORTED);
    }

    @Override
    public int read() throws IOException {
        throw new IOException(UNSUPPORTED);
    }
}
