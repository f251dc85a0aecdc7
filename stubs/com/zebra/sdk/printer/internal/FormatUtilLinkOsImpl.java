// Printer SDK stand-in (plain stand-in): stored formats with variable graphics are not available; every call fails.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.FormatUtilLinkOs;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.util.Map;

public class FormatUtilLinkOsImpl implements FormatUtilLinkOs {
    private static final String UNSUPPORTED = "Printer SDK stand-in: printing stored formats with variable graphics is not supported";

    /**
     * The printer is not kept and nothing is sent, unlike the SDK, which prints the stored format
     * with the given text and graphics.
     */
    public FormatUtilLinkOsImpl(ZebraPrinterLinkOs printer) {
    }

    @Override
    public void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, String> textVarData) throws ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }

    @Override
    public void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, String> textVarData, String charsetName) throws ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }

    @Override
    public void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, ZebraImageI> graphicVarData, Map<Integer, String> textVarData) throws ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }

    @Override
    public void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, ZebraImageI> graphicVarData, Map<Integer, String> textVarData, String charsetName) throws ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }
}
