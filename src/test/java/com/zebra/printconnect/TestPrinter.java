package com.zebra.printconnect;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.PrinterStandIn;

/**
 * Test support: the printer stand-in on this machine's loopback (test.printer.host, default 127.0.0.1) (TCP 9100/9200, a UDP discovery port that
 * network discovery is pointed at), what it printed, and a wait that lets the main looper run.
 */
public class TestPrinter {

    public static final String HOST = System.getProperty("test.printer.host", "127.0.0.1");
    public static final int DISCOVERY_PORT = 14201;

    public final PrinterStandIn printer;
    private final File output;

    private TestPrinter(Map<String, String> vars) throws IOException {
        output = File.createTempFile("printer-output", ".txt");
        Map<String, String> all = new HashMap<>(vars);
        all.putIfAbsent("ip.addr", HOST);
        printer = new PrinterStandIn(all, output);
        printer.startNetwork(HOST, 9100, 9200, DISCOVERY_PORT);
        System.setProperty("zebra.discovery.hosts", HOST);
        System.setProperty("zebra.discovery.port", String.valueOf(DISCOVERY_PORT));
    }

    /** Starts a printer with the stand-in's defaults overridden by vars; close it in the test's teardown. */
    public static TestPrinter start(Map<String, String> vars) throws IOException {
        return new TestPrinter(vars);
    }

    /** Everything the printer printed (and the settings it was sent) so far. */
    public String printed() throws IOException {
        return new String(Files.readAllBytes(output.toPath()), StandardCharsets.ISO_8859_1);
    }

    public void close() {
        printer.close();
        System.clearProperty("zebra.discovery.hosts");
        output.delete();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
