// Printer SDK stand-in: port number, state and remote address of one TCP port of the printer.
package com.zebra.sdk.printer;

public class TcpPortStatus {
}
