/*
 * Sends a one-byte UDP datagram to a TestPrinter's discovery port and decodes the reply with
 * DiscoveryPacketDecoderLegacy. It then checks that each discovery field comes from the printer's
 * settings. The packet is then altered and cut short to test how the port is chosen and how a
 * short packet is rejected.
 */
package com.zebra.sdk.printer.discovery.internal;

import com.zebra.printconnect.TestPrinter;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** Decodes the discovery reply the printer stand-in sends. */
public class DiscoveryPacketDecoderTest {

    @Test
    public void thePrintersReplyDecodesIntoItsDiscoveryData() throws Exception {
        Map<String, String> vars = new HashMap<>();
        vars.put("device.product_name", "QLn420 Mobile");
        vars.put("appl.name", "V68.20.15Z");
        vars.put("interface.network.active.mac_raw", "00074d2e1f30");
        vars.put("device.unique_id", "XXQLJ19-42");
        vars.put("ip.netmask", "255.255.252.0");
        vars.put("device.friendly_name", "Dock 4");
        TestPrinter printer = TestPrinter.start(vars);
        byte[] packet;
        try (DatagramSocket socket = new DatagramSocket()) {
            // The 5-second timeout makes a missing reply fail the test instead of hanging it.
            socket.setSoTimeout(5000);
            socket.send(new DatagramPacket(new byte[] {1}, 1, InetAddress.getByName(TestPrinter.HOST), TestPrinter.DISCOVERY_PORT));
            DatagramPacket reply = new DatagramPacket(new byte[2048], 2048);
            socket.receive(reply);
            // Trimming to the received length gives the decoder exactly the packet, not the
            // 2048-byte buffer.
            packet = Arrays.copyOf(reply.getData(), reply.getLength());
        } finally {
            printer.close();
        }
        Map<String, String> data = new DiscoveryPacketDecoderLegacy(packet).getDiscoveredPrinterNetwork().getDiscoveryDataMap();
        assertEquals(TestPrinter.HOST, data.get("ADDRESS"));
        assertEquals("255.255.252.0", data.get("SUBNET_MASK"));
        assertEquals("QLn420 Mobile", data.get("PRODUCT_NAME"));
        // The product number is the product name up to the space: "QLn420 Mobile" gives "QLn420".
        assertEquals("QLn420", data.get("PRODUCT_NUMBER"));
        assertEquals("V68.20.15Z", data.get("FIRMWARE_VER"));
        // The raw lowercase MAC comes back in uppercase.
        assertEquals("00074D2E1F30", data.get("HARDWARE_ADDRESS"));
        assertEquals("XXQLJ19-42", data.get("SERIAL_NUMBER"));
        assertEquals("Dock 4", data.get("SYSTEM_NAME"));
        assertEquals("Dock 4", data.get("DNS_NAME"));
        assertEquals("2", data.get("DISCOVERY_VER"));
        // 32 bytes each, in hex
        assertEquals(64, data.get("ENCRYPTED_GET_COMMUNITY_NAME").length());
        assertEquals(64, data.get("ENCRYPTED_SET_COMMUNITY_NAME").length());
        // mobile printers (QL, RW, MZ, P4T, MQ, MU) print on 6101, the others on 9100
        assertEquals("6101", data.get("PORT_NUMBER"));
        // The bytes from offset 12 are read as the product name. Writing ZT410 and two NULs there
        // names a non-mobile model, so the port becomes 9100.
        System.arraycopy("ZT410\0\0".getBytes(), 0, packet, 12, 7);
        assertEquals("9100", new DiscoveryPacketDecoderLegacy(packet).getDiscoveredPrinterNetwork().getDiscoveryDataMap().get("PORT_NUMBER"));
        // A packet cut to 374 bytes is too short and is rejected with
        // DiscoveryPacketDecodeException.
        assertThrows(DiscoveryPacketDecodeException.class,
                () -> new DiscoveryPacketDecoderLegacy(Arrays.copyOf(packet, 374)).getDiscoveredPrinterNetwork());
    }
}
