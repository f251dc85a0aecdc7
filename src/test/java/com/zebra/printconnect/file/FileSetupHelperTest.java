/*
 * Checks byte counts shown in steps of 1024 with one decimal, and the folder FileSetupHelper shows
 * for a path depending on the entry type.
 */
package com.zebra.printconnect.file;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class FileSetupHelperTest {

    @Test
    public void byteCountsUseBinaryPrefixesWithOneDecimal() {
        Locale original = Locale.getDefault();
        // German formatting would print a comma; the expected dots show the text does not follow
        // the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("0 B", FileSetupHelper.getHumanReadableByteCount(0));
            assertEquals("1023 B", FileSetupHelper.getHumanReadableByteCount(1023));
            assertEquals("1.0 kB", FileSetupHelper.getHumanReadableByteCount(1024));
            // 5000000 / 1024² is about 4.77, which rounds to 4.8 MB.
            assertEquals("4.8 MB", FileSetupHelper.getHumanReadableByteCount(5000000));
            // Long.MAX_VALUE is just under 8 × 1024⁶, so it rounds up to 8.0 EB.
            assertEquals("8.0 EB", FileSetupHelper.getHumanReadableByteCount(Long.MAX_VALUE));
        } finally {
            Locale.setDefault(original);
        }
    }

    @Test
    public void displayPathIsTheContainingFolderExceptForTheUpEntry() {
        assertEquals("/docs/", FileSetupHelper.buildDisplayPath("/docs/a.zpl", FileType.FILE));
        assertEquals("/docs/", FileSetupHelper.buildDisplayPath("/docs/sub/", FileType.DIRECTORY));
        // The up entry shows the folder itself, adding a trailing slash when missing; a bare name
        // gives an empty path.
        assertEquals("/docs/", FileSetupHelper.buildDisplayPath("/docs/", FileType.DIRECTORY_UP));
        assertEquals("/docs/", FileSetupHelper.buildDisplayPath("/docs", FileType.DIRECTORY_UP));
        assertEquals("/", FileSetupHelper.buildDisplayPath("/", FileType.DIRECTORY_UP));
        assertEquals("", FileSetupHelper.buildDisplayPath("a.zpl", FileType.FILE));
    }
}
