/*
 * Checks that UIHelper.parseVersionInfo splits a version name into major, minor, iterative and
 * hash entries, and returns an empty map for null, empty or hash-less input.
 */
package com.zebra.printconnect;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UIHelperTest {

    private static String parts(String versionName) {
        Map<String, String> v = UIHelper.parseVersionInfo(versionName);
        return v.get("VersionMajor") + "|" + v.get("VersionMinor") + "|" + v.get("VersionIterative") + "|" + v.get("VersionHash");
    }

    @Test
    public void versionNameIsSplitIntoNumbersAndCommitHash() {
        assertEquals("1|0|0|a495667", parts("1.0.0 (a495667)"));
        assertEquals("1|2|3|a1b2c3d", parts("V.1.2.3 (a1b2c3d)"));
        // No space is needed before the parenthesis, and the third number keeps its trailing
        // letters, so "0DEV" comes back whole.
        assertEquals("2|1|0DEV|abc", parts("2.1.0DEV(abc)"));
        assertTrue(UIHelper.parseVersionInfo(null).isEmpty());
        assertTrue(UIHelper.parseVersionInfo("").isEmpty());
        assertTrue(UIHelper.parseVersionInfo("1.0.0").isEmpty());
    }
}
