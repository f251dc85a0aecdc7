/*
 * Decodes a fixed-layout legacy discovery reply, given as a byte array, into a
 * DiscoveredPrinterNetwork. The constructor only keeps the array. getDiscoveredPrinterNetwork
 * first rejects packets shorter than MIN_PACKET_SIZE, then builds a string map in which each entry
 * comes from one private getter reading a fixed offset and size. String, address, byte and boolean
 * fields are parsed by PacketParsingUtil, and the two community-name fields are copied out and
 * hex-encoded. The port number is inferred from the product name rather than read from the packet.
 */
package com.zebra.sdk.printer.discovery.internal;

import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;
import com.zebra.sdk.util.internal.PacketParsingUtil;
import com.zebra.sdk.util.internal.StringUtilities;

import java.util.HashMap;

/**
 * Class used to decode a discovery packet for legacy printers
 */
public class DiscoveryPacketDecoderLegacy
{

    // All these offsets are based at 0
    private static final int DISCOVERY_VERSION_OFFSET = 3;
    /**
     * The fields from here through the system name sit back to back: product number 4-11, product
     * name 12-31, date code 32-38, firmware 39-48, company abbreviation 49-53, hardware address
     * 54-59, serial 60-69, protocol flag 70-71, IP 72-75, mask 76-79, gateway 80-83 and system
     * name 84-108. Bytes 0 to 2 are never read.
     */
    private static final int PRODUCT_NUMBER_OFFSET = 4;
    private static final int PRODUCT_NUMBER_SIZE = 8;
    private static final int PRODUCT_NAME_OFFSET = 12;
    private static final int PRODUCT_NAME_SIZE = 20;
    private static final int DATE_CODE_OFFSET = 32;
    private static final int DATE_CODE_SIZE = 7;
    private static final int FW_VERSION_OFFSET = 39;
    private static final int FW_VERSION_SIZE = 10;
    private static final int HW_ADDRESS_OFFSET = 54;
    private static final int HW_ADDRESS_SIZE = 6;
    private static final int SERIAL_NUM_OFFSET = 60;
    private static final int SERIAL_NUM_SIZE = 10;
    private static final int USING_NET_PROTOCOL_OFFSET = 70;
    private static final int USING_NET_PROTOCOL_SIZE = 2;
    private static final int IP_ADDRESS_OFFSET = 72;
    private static final int IP_ADDRESS_SIZE = 4;
    private static final int SUBNET_MASK_OFFSET = 76;
    private static final int SUBNET_MASK_SIZE = 4;
    private static final int DEFAULT_GATEWAY_OFFSET = 80;
    private static final int DEFAULT_GATEWAY_SIZE = 4;
    private static final int SYSTEM_NAME_OFFSET = 84;
    private static final int SYSTEM_NAME_SIZE = 25;
    /**
     * Although declared out of order, this field fills the gap between the end of the firmware
     * version (39 + 10 = 49) and the hardware address at 54.
     */
    private static final int COMPANY_ABBREVIATION_OFFSET = 49;
    private static final int COMPANY_ABBREVIATION_SIZE = 5;
    /**
     * Port status is the single byte at 358, converted to an int and mapped to PrinterPortStatus.
     */
    private static final int PORT_STATUS_OFFSET = 358;
    private static final int PORT_STATUS_SIZE = 1;
    private static final int PORT_NAME_OFFSET = 359;
    private static final int PORT_NAME_SIZE = 16;
    /**
     * Both community names are copied as raw bytes and hex-encoded, not parsed as text: the get
     * name spans 212-243 and the set name spans 244-275.
     */
    private static final int GET_COMMUNITY_NAME_OFFSET = 212;
    private static final int GET_COMMUNITY_NAME_SIZE = 32;
    private static final int SET_COMMUNITY_NAME_OFFSET = 244;
    private static final int SET_COMMUNITY_NAME_SIZE = 32;
    /**
     * Equals the end of the furthest field, the port name: 359 + 16 = 375. Once the length check
     * passes, every offset read below lies inside the array.
     */
    private static final int MIN_PACKET_SIZE = 375; //This has to be the minimum size for us to be able to parse the discovery packet

    /**
     * Held by reference from the constructor. Every getter reads it afresh on each call, and
     * nothing in this class writes to it.
     */
    private byte[] rawDiscoveryPacket = null;

    /**
     * No validation happens here. A short array is only rejected when getDiscoveredPrinterNetwork
     * runs, and a null one fails there with a NullPointerException on the length check.
     */
    public DiscoveryPacketDecoderLegacy(byte[] discoveryPacket)
    {
        this.rawDiscoveryPacket = discoveryPacket;
    }

    private byte[] copyOfRange(byte[] rawDiscoveryPacket, int from, int to)
    {
        // "from" is inclusive and "to" exclusive, so the result holds to - from bytes.
        byte[] subArray = new byte[to - from];
        for (int i = from; i < to; i++)
        {
            // A read past the end would throw ArrayIndexOutOfBoundsException. The callers' ranges
            // end at 276, below the 375-byte minimum that is checked first.
            subArray[i-from] = rawDiscoveryPacket[i];
        }
        return subArray;
    }

    private String getCompanyAbbreviation()
    {
        return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, COMPANY_ABBREVIATION_OFFSET, COMPANY_ABBREVIATION_SIZE);
    }

    private String getDateCode() throws DiscoveryPacketDecodeException
    {
        return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, DATE_CODE_OFFSET, DATE_CODE_SIZE);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE HELPER METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private HashMap<String, String> getDiscoveryDataMap() throws DiscoveryPacketDecodeException
    {
        // Called only after the length check. Any exception from a getter propagates, so no
        // partial map is ever returned.
        HashMap<String, String> discoveryDataMap = new HashMap<String, String>();

        // Stored as a decimal string, so this entry is either "6101" or "9100".
        discoveryDataMap.put("PORT_NUMBER", String.valueOf(getPrinterPort()));
        // DNS_NAME and SYSTEM_NAME always carry the same value, because getDnsName returns the
        // system name.
        discoveryDataMap.put("DNS_NAME", getDnsName());
        discoveryDataMap.put("ADDRESS", getIpAddress());
        discoveryDataMap.put("COMPANY_ABBREVIATION", getCompanyAbbreviation());
        discoveryDataMap.put("DISCOVERY_VER", String.valueOf(getDiscoveryVersion()));
        discoveryDataMap.put("PRODUCT_NUMBER", getProductNumber());
        discoveryDataMap.put("PRODUCT_NAME", getProductName());
        discoveryDataMap.put("DATE_CODE", getDateCode());
        discoveryDataMap.put("FIRMWARE_VER", getFirmwareVersion());
        discoveryDataMap.put("HARDWARE_ADDRESS", getHardwareAddress());
        discoveryDataMap.put("SERIAL_NUMBER", getSerialNumber());
        // The boolean is stored as the literal string "true" or "false".
        discoveryDataMap.put("USING_NET_PROTOCOL", getUsingNetProtocol() ? "true" : "false");
        discoveryDataMap.put("SUBNET_MASK", getSubnetmask());
        discoveryDataMap.put("GATEWAY", getGateway());
        discoveryDataMap.put("SYSTEM_NAME", getSystemName());
        discoveryDataMap.put("PORT_NAME", getPortName());
        discoveryDataMap.put("PORT_STATUS", getPortStatus().toString());

        // Encrypted community names
        discoveryDataMap.put("ENCRYPTED_GET_COMMUNITY_NAME",getGetCommunityNameAsHexString());
        // Each value is 32 raw bytes rendered by StringUtilities.byteArrayToHexString. They stay
        // encrypted here; nothing in this class decodes them.
        discoveryDataMap.put("ENCRYPTED_SET_COMMUNITY_NAME",getSetCommunityNameAsHexString());

        return discoveryDataMap;
    }

    private int getDiscoveryVersion()
    {
        // A single byte at offset 3, converted by PacketParsingUtil.byte2int; the map stores its
        // decimal form.
        return PacketParsingUtil.byte2int(rawDiscoveryPacket[DISCOVERY_VERSION_OFFSET]);
    }

    private String getDnsName() throws DiscoveryPacketDecodeException
    {
        // No separate DNS field is decoded; the system-name bytes at 84-108 are reused.
        return getSystemName();
    }

    private String getFirmwareVersion()
    {
        return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, FW_VERSION_OFFSET, FW_VERSION_SIZE);
    }

    private String getGateway()
    {
        return PacketParsingUtil.parseAddress(rawDiscoveryPacket, DEFAULT_GATEWAY_OFFSET, DEFAULT_GATEWAY_SIZE);
    }

    private String getGetCommunityNameAsHexString()
    {
        // The end index is 212 + 32 = 244, exclusive, so exactly bytes 212-243 are encoded.
        return StringUtilities.byteArrayToHexString(copyOfRange(rawDiscoveryPacket, GET_COMMUNITY_NAME_OFFSET, GET_COMMUNITY_NAME_OFFSET+GET_COMMUNITY_NAME_SIZE));
    }

    private String getHardwareAddress()
    {
        // The six hardware-address bytes go through parseGeneralByte rather than the string parser
        // used for the text fields.
        return PacketParsingUtil.parseGeneralByte(rawDiscoveryPacket, HW_ADDRESS_OFFSET, HW_ADDRESS_SIZE);
    }

    private String getIpAddress() throws DiscoveryPacketDecodeException
    {
        // IP, subnet mask and gateway all use parseAddress with 4-byte fields, at 72, 76 and 80
        // respectively.
        return PacketParsingUtil.parseAddress(rawDiscoveryPacket, IP_ADDRESS_OFFSET, IP_ADDRESS_SIZE);
    }

    private String getPortName()
    {
        return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, PORT_NAME_OFFSET, PORT_NAME_SIZE);
    }

    private PrinterPortStatus getPortStatus()
    {
        return parseStatus(rawDiscoveryPacket, PORT_STATUS_OFFSET, PORT_STATUS_SIZE);
    }

    private int getPrinterPort() throws DiscoveryPacketDecodeException
    {
        // Re-parses bytes 12-31, so the port choice and the PRODUCT_NAME entry always come from
        // the same text.
        String productName = getProductName();
        // Matching is case-sensitive and by prefix only. All six
        // prefixes count, e.g. "MZ320" selects 6101 and "ZT410" selects 9100.
        Boolean isMobilePrinter = productName.startsWith("QL") || productName.startsWith("RW") || productName.startsWith("MZ") ||
                productName.startsWith("P4T") || productName.startsWith("MQ") || productName.startsWith("MU");

        // Any name matching none of the prefixes, including an empty one, falls back to 9100.
        return isMobilePrinter ? 6101 : 9100;
    }

    private String getProductName()
    {
        return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, PRODUCT_NAME_OFFSET, PRODUCT_NAME_SIZE);
    }

    private String getProductNumber()
    {
        return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, PRODUCT_NUMBER_OFFSET, PRODUCT_NUMBER_SIZE);
    }

    private String getSerialNumber()
    {
        return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, SERIAL_NUM_OFFSET, SERIAL_NUM_SIZE);
    }

    private String getSetCommunityNameAsHexString()
    {
        return StringUtilities.byteArrayToHexString(copyOfRange(rawDiscoveryPacket, SET_COMMUNITY_NAME_OFFSET, SET_COMMUNITY_NAME_OFFSET+SET_COMMUNITY_NAME_SIZE));
    }

    private String getSubnetmask()
    {
        return PacketParsingUtil.parseAddress(rawDiscoveryPacket, SUBNET_MASK_OFFSET, SUBNET_MASK_SIZE);
    }

    private String getSystemName()
    {
        return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, SYSTEM_NAME_OFFSET , SYSTEM_NAME_SIZE);
    }

    private boolean getUsingNetProtocol()
    {
        // The flag spans the two bytes 70-71; PacketParsingUtil.parseBoolean decides how they
        // become a boolean.
        return PacketParsingUtil.parseBoolean(rawDiscoveryPacket, USING_NET_PROTOCOL_OFFSET, USING_NET_PROTOCOL_SIZE);
    }

    /**
     *  Parses a generic byte packet for a PrinterPortStatus
     * @param packet the raw packet
     * @param offset position of the status byte
     * @param size size of the status field
     * @return PrinterPortStatus
     */
    private static PrinterPortStatus parseStatus(byte[] packet, int offset, int size)
    {
        // Reads the one byte at offset, converts it with byte2int and maps the resulting int
        // through PrinterPortStatus.intToEnum.
        return PrinterPortStatus.intToEnum(PacketParsingUtil.byte2int(packet[offset]));
    }

    /**
     * This method gets the DiscoveredPrinterNetwork based on the parsed raw discovery packet data.
     *
     * @return The DiscoveredPrinterNetwork associated with the given packet data
     *
     * @throws DiscoveryPacketDecodeException when the packet is too short to be parsed
     */
    public DiscoveredPrinterNetwork getDiscoveredPrinterNetwork() throws DiscoveryPacketDecodeException
    {
        //This is the first check that must pass before we will even try to parse the packet
        if (rawDiscoveryPacket.length < MIN_PACKET_SIZE) {
            // Thrown before any field is read, so a 374-byte packet fails here rather than with an
            // index error inside a getter.
            throw new DiscoveryPacketDecodeException("Unable to parse the supplied discovery packet due to an invalid discovery packet length");
        } else {
            // Each call decodes every field again and builds a new map and a new
            // DiscoveredPrinterNetwork.
            return new DiscoveredPrinterNetwork(getDiscoveryDataMap());
        }
    }
}
