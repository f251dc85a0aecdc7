// Printer SDK stand-in: firmware updates of a Link-OS printer.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.io.FileNotFoundException;
import java.util.concurrent.TimeoutException;

public interface FirmwareUpdaterLinkOs {
    void updateFirmware(String firmwareFile, long maxConnectionWaitTime, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;

    void updateFirmware(String firmwareFile, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;

    void updateFirmwareUnconditionally(String firmwareFile, long maxConnectionWaitTime, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;

    void updateFirmwareUnconditionally(String firmwareFile, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;
}
