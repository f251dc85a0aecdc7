// Printer SDK stand-in (plain stand-in): the SNMP port status query is not available and always fails.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.TcpPortStatus;

import java.util.List;

public class PortStatus {
    public static List<TcpPortStatus> getPortStatus(Connection connection, String getCommunityName) throws ConnectionException {
        throw new ConnectionException("Printer SDK stand-in: SNMP port status is not supported");
    }
}
