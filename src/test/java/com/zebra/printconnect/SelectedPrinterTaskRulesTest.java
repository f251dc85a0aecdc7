/*
 * Checks SelectedPrinterTask's static rules without any real printer. One test covers how Link-OS
 * and APL are read from discovery data. The other covers how often the APL mode is asked for,
 * using a proxy Connection that gives scripted replies in turn and records each command it
 * receives.
 */
package com.zebra.printconnect;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectedPrinterTaskRulesTest {

    /**
     * Reads its arguments as key and value pairs, so "A", "1", "B", "2" gives A=1 and B=2. An odd
     * count throws on the missing value.
     */
    private static DiscoveredPrinter printer(String... keyValues) {
        DiscoveredPrinter printer = new DiscoveredPrinterNetwork("10.1.2.3", 9100);
        for (int i = 0; i < keyValues.length; i += 2) {
            printer.getDiscoveryDataMap().put(keyValues[i], keyValues[i + 1]);
        }
        return printer;
    }

    /** A printer connection that gives the replies in turn, then empty ones, and records what it was asked. */
    private static Connection replying(List<String> asked, String... replies) {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
                (proxy, method, args) -> {
                    // Only this method records the command. Its reply depends on how many commands
                    // have been asked so far.
                    if (method.getName().equals("sendAndWaitForValidResponse")) {
                        asked.add(new String((byte[]) args[0]));
                        // The nth command gets replies[n-1] while one is left, and an empty reply
                        // after that. For example, with replies "", "", "\"pdf\"" the third
                        // command gets "\"pdf\"".
                        return (asked.size() <= replies.length ? replies[asked.size() - 1] : "").getBytes();
                    }
                    // Every other method that returns int gets 100, and the rest get null.
                    return method.getReturnType() == int.class ? 100 : null;
                });
    }

    @Test
    public void linkOsNeedsNonZeroVersionAndAplCountsUnlessNone() {
        // Only a version that parses as non-zero counts as Link-OS. "0", "?" and a missing key all
        // give false.
        assertTrue(SelectedPrinterTask.isLinkOsPrinter(printer("LINK_OS_MAJOR_VER", "4.0")));
        assertFalse(SelectedPrinterTask.isLinkOsPrinter(printer("LINK_OS_MAJOR_VER", "0")));
        assertFalse(SelectedPrinterTask.isLinkOsPrinter(printer("LINK_OS_MAJOR_VER", "?")));
        assertFalse(SelectedPrinterTask.isLinkOsPrinter(printer()));
        // Any APL_MODE other than "none" counts as enabled. A missing key counts as disabled.
        assertFalse(SelectedPrinterTask.isAplEnabled(printer("APL_MODE", "none")));
        assertTrue(SelectedPrinterTask.isAplEnabled(printer("APL_MODE", "pdf")));
        assertFalse(SelectedPrinterTask.isAplEnabled(printer()));
    }

    @Test
    public void aplModeIsAskedAgainUntilAnsweredAtMostTenTimes() throws Exception {
        List<String> asked = new ArrayList<>();
        // Two empty replies make the task ask again. The third reply is returned with its quotes
        // removed.
        assertEquals("pdf", SelectedPrinterTask.getAplMode(replying(asked, "", "", "\"pdf\"")));
        assertEquals(3, asked.size());
        // Every attempt sends the same SGD getvar for apl.enable, ending in CR LF.
        assertEquals("! U1 getvar \"apl.enable\"\r\n", asked.get(2));
        asked.clear();
        // When no reply ever comes, the task stops after ten attempts and returns an empty string.
        assertEquals("", SelectedPrinterTask.getAplMode(replying(asked)));
        assertEquals(10, asked.size());
    }
}
