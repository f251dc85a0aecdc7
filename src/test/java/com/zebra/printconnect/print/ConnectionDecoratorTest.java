/*
 * Opens three decorated TCP connections to the local test printer, two on port 9100 and one on
 * 9200, and times their closing against the ten-second delay; the printer is started before and
 * closed after each test.
 */
package com.zebra.printconnect.print;

import com.zebra.printconnect.TestPrinter;
import com.zebra.sdk.comm.TcpConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ConnectionDecorator closes the wrapped connection ten seconds after the last close(), unless it is opened again. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionDecoratorTest {
    private TestPrinter printer;

    @Before
    public void setUp() throws IOException {
        printer = TestPrinter.start(new HashMap<>());
    }

    @After
    public void tearDown() {
        printer.close();
    }

    /**
     * Polls every 50 ms for up to 20 seconds, twice the delay, then asserts the connection closed
     * and returns when that was seen.
     */
    private static long waitUntilClosed(ConnectionDecorator connection) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (connection.isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(connection.isConnected());
        return System.currentTimeMillis();
    }

    @Test
    public void closeIsDelayedMovedByAnotherCloseAndCancelledByOpen() throws Exception {
        ConnectionDecorator closed = new ConnectionDecorator(new TcpConnection(TestPrinter.HOST, 9100));
        ConnectionDecorator closedTwice = new ConnectionDecorator(new TcpConnection(TestPrinter.HOST, 9100));
        ConnectionDecorator reopened = new ConnectionDecorator(new TcpConnection(TestPrinter.HOST, 9200));
        closed.open();
        closedTwice.open();
        reopened.open();
        long start = System.currentTimeMillis();
        closed.close();
        closedTwice.close();
        reopened.close();
        assertTrue(closed.isConnected());
        // One second on, a second close of closedTwice moves its deadline to about eleven seconds
        // after start, while open on reopened cancels its pending close.
        Thread.sleep(1000);
        long secondClose = System.currentTimeMillis();
        closedTwice.close();
        reopened.open();
        assertTrue(waitUntilClosed(closed) - start >= 10000);
        // closed shuts first, about a second before the moved deadline of closedTwice, which must
        // therefore still be connected.
        assertTrue(closedTwice.isConnected());
        assertTrue(waitUntilClosed(closedTwice) - secondClose >= 10000);
        assertTrue(reopened.isConnected());
        // A write after the cancelled close must still reach the printer.
        reopened.write("^XA^FDstill open^FS^XZ".getBytes());
        printer.waitForPrinted("still open");
        // closeUnderlyingConnection shuts the connection at once, with no delay.
        reopened.closeUnderlyingConnection();
        assertFalse(reopened.isConnected());
    }
}
