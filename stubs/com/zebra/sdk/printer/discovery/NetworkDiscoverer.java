// Printer SDK stand-in: network discovery by UDP, asking only named hosts (system properties zebra.discovery.hosts / zebra.discovery.port), never broadcasting.
package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.discovery.internal.DiscoveryPacketDecodeException;
import com.zebra.sdk.printer.discovery.internal.DiscoveryPacketDecoderLegacy;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NetworkDiscoverer {
    private static final int REPLY_TIMEOUT_MS = 3000;
    private static final byte[] REQUEST = "DISCOVER".getBytes();

    /** Asks the hosts that the system property zebra.discovery.hosts lists (comma-separated); none when it is unset. */
    public static void findPrinters(DiscoveryHandler handler) throws DiscoveryException {
        String hosts = System.getProperty("zebra.discovery.hosts", "");
        // With the property unset, no host is asked and the handler gets only discoveryFinished,
        // whereas the SDK's findPrinters searches the local network.
        discover(handler, hosts.trim().isEmpty() ? new ArrayList<String>() : Arrays.asList(hosts.split(",")));
    }

    public static void findPrinters(DiscoveryHandler handler, List<String> printersToFind) throws DiscoveryException {
        discover(handler, printersToFind);
    }

    /** Asks every host of the range: one host, "a.b.c.*" or "a.b.c.x-y". */
    public static void subnetSearch(DiscoveryHandler handler, String subnetRange) throws DiscoveryException {
        List<String> hosts = new ArrayList<String>();
        int dot = subnetRange.lastIndexOf('.');
        String last = subnetRange.substring(dot + 1);
        if (last.equals("*") || last.matches("\\d+-\\d+")) {
            String[] bounds = last.equals("*") ? new String[] {"1", "254"} : last.split("-");
            for (int i = Integer.parseInt(bounds[0]); i <= Integer.parseInt(bounds[1]); i++) {
                hosts.add(subnetRange.substring(0, dot + 1) + i);
            }
        } else {
            hosts.add(subnetRange);
        }
        discover(handler, hosts);
    }

    /** Sends one request to each host, then reports each decoded reply; always ends with discoveryFinished. */
    private static void discover(final DiscoveryHandler handler, final List<String> hosts) throws DiscoveryException {
        final int port = Integer.parseInt(System.getProperty("zebra.discovery.port", "4201"));
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(REPLY_TIMEOUT_MS);
        } catch (SocketException e) {
            throw new DiscoveryException("Cannot open the discovery socket: " + e.getMessage());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Set<InetAddress> asked = new LinkedHashSet<InetAddress>();
                    for (String host : hosts) {
                        if (host != null && !host.trim().isEmpty()) {
                            try {
                                asked.add(InetAddress.getByName(host.trim()));
                            } catch (IOException e) {
                                // an unknown name has no printer to find
                            }
                        }
                    }
                    for (InetAddress address : asked) {
                        socket.send(new DatagramPacket(REQUEST, REQUEST.length, address, port));
                    }
                    Set<InetAddress> answered = new HashSet<InetAddress>();
                    long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
                    while (!answered.containsAll(asked) && System.currentTimeMillis() < deadline) {
                        DatagramPacket reply = new DatagramPacket(new byte[2048], 2048);
                        try {
                            socket.receive(reply);
                        } catch (SocketTimeoutException e) {
                            break;
                        }
                        if (answered.add(reply.getAddress())) {
                            try {
                                DiscoveredPrinterNetwork printer = new DiscoveryPacketDecoderLegacy(
                                        Arrays.copyOf(reply.getData(), reply.getLength())).getDiscoveredPrinterNetwork();
                                addLinkOsVersion(printer);
                                handler.foundPrinter(printer);
                            } catch (DiscoveryPacketDecodeException e) {
                                // not a printer's reply
                            }
                        }
                    }
                } catch (IOException e) {
                    handler.discoveryError(e.getMessage());
                } finally {
                    socket.close();
                }
                handler.discoveryFinished();
            }
        }).start();
    }

    /** The legacy reply has no Link-OS version: ask the printer for appl.link_os_version and keep its major part. */
    private static void addLinkOsVersion(DiscoveredPrinterNetwork printer) {
        Connection connection = new MultichannelTcpConnection(printer);
        try {
            connection.open();
            String version = SGD.GET("appl.link_os_version", connection);
            printer.getDiscoveryDataMap().put("LINK_OS_MAJOR_VER", version.split("\\.")[0]);
        } catch (ConnectionException e) {
            // unreachable by TCP: the version stays unknown
        } finally {
            try {
                connection.close();
            } catch (ConnectionException e) {
                // nothing left to do
            }
        }
    }
}
