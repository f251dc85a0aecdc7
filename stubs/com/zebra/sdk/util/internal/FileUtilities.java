// Printer SDK stand-in: file name helpers.
package com.zebra.sdk.util.internal;

import java.io.File;

public class FileUtilities {
    /** Replaces the extension of {@code name} with {@code newExt} (which includes the dot), or appends it. */
    public static String changeExtension(String name, String newExt) {
        int dot = name.lastIndexOf('.');
        return (dot < 0 ? name : name.substring(0, dot)) + newExt;
    }

    /** The base name of a local path, upper-cased as the printer names its files. */
    public static String GetFileNameOnPrinter(String srcPath) {
        return new File(srcPath).getName().toUpperCase();
    }
}
