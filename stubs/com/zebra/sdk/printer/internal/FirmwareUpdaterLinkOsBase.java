// Printer SDK stand-in (plain stand-in): firmware updates are not available; every call fails.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.FirmwareUpdaterLinkOs;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.io.FileNotFoundException;
import java.util.concurrent.TimeoutException;

public class FirmwareUpdaterLinkOsBase implements FirmwareUpdaterLinkOs {
    private static final String UNSUPPORTED = "Printer SDK stand-in: firmware updates are not supported";

    /**
     * The printer is not kept, whereas the SDK's updater sends the firmware file to it; each
     * update here throws ConnectionException without touching the file or the handler.
     */
    public FirmwareUpdaterLinkOsBase(ZebraPrinterLinkOs printer) {
    }

    @Override
    public void updateFirmware(String firmwareFile, long maxConnectionWaitTime, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
        throw new ConnectionException(UNSUPPORTED);
    }

    @Override
    public void updateFirmware(String firmwareFile, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
        throw new ConnectionException(UNSUPPORTED);
    }

    @Override
    public void updateFirmwareUnconditionally(String firmwareFile, long maxConnectionWaitTime, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
        throw new ConnectionException(UNSUPPORTED);
    }

    @Override
    public void updateFirmwareUnconditionally(String firmwareFile, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
        throw new ConnectionException(UNSUPPORTED);
    }
}
