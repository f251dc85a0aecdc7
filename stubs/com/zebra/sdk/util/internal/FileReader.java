// Printer SDK stand-in: reads a whole local file.
package com.zebra.sdk.util.internal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileReader {
    public static byte[] toByteArray(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }
}
