// Printer SDK stand-in: printer file types; wrapping a file in a download header is a plain stand-in that fails.
package com.zebra.sdk.util.internal;

import com.zebra.sdk.comm.ConnectionException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FileWrapper {
    /** Object types the printer returns with ^HZO: fonts, graphics and stored formats. */
    private static final Set<String> HZO_EXTENSIONS = new HashSet<String>(Arrays.asList("FNT", "GRF", "ZPL"));

    public static boolean isHzoExtension(String extension) {
        return HZO_EXTENSIONS.contains(extension.toUpperCase());
    }

    public static byte[] wrapFileWithCisdfHeader(byte[] data, String fileName) throws ConnectionException {
        throw new ConnectionException("Printer SDK stand-in: wrapping files in a download header is not supported");
    }
}
