// Printer SDK stand-in (plain stand-in): printer alerts are not available; every call fails.
package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.util.List;

public class AlertsUtilLinkOs {
    private static final String UNSUPPORTED = "Printer SDK stand-in: printer alerts are not supported";

    public AlertsUtilLinkOs(ZebraPrinterLinkOs printer) {
    }

    /**
     * Fails even for an empty list, whereas the SDK sets these alerts on the printer.
     */
    public void setAlerts(List<PrinterAlert> alerts) throws ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }

    public List<PrinterAlert> getAlerts() throws ZebraIllegalArgumentException, ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }

    public void removeAllAlerts() throws ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }
}
