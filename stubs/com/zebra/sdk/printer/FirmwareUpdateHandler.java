// Printer SDK stand-in: callbacks during a firmware update.
package com.zebra.sdk.printer;

public interface FirmwareUpdateHandler {
}
