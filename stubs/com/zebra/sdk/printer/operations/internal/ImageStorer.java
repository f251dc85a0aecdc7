// Printer SDK stand-in (plain stand-in): storing images on the printer is not available and always fails.
package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;

public class ImageStorer {
    public ImageStorer(Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
    }

    public void execute(String pathnameOrFilename, ZebraImageI image, int maxPrintWidth, int compressionType) throws ConnectionException, ZebraIllegalArgumentException {
        throw new ConnectionException("Printer SDK stand-in: storing images is not supported");
    }
}
