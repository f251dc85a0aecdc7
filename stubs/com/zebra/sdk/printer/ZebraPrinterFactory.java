// Printer SDK stand-in: builds the printer object for a connection from what the printer reports by SGD.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.internal.ZebraPrinterLinkOsImpl;
import com.zebra.sdk.printer.internal.ZebraPrinterZpl;

public class ZebraPrinterFactory {
    public static ZebraPrinter getInstance(Connection c) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        String languages = SGD.GET("device.languages", c);
        // Any printer whose device.languages reply lacks "zpl" throws here, and only a ZPL printer
        // object is built; the real SDK factory also drives printers that use CPCL.
        if (!languages.contains("zpl")) {
            throw new ZebraPrinterLanguageUnknownException("Printer SDK stand-in drives ZPL printers only; device.languages is \"" + languages + "\"");
        }
        return new ZebraPrinterZpl(c);
    }

    /** Returns null when the printer is not a Link-OS printer. */
    public static ZebraPrinterLinkOs getLinkOsPrinter(Connection c) throws ConnectionException {
        LinkOsInformation info = getLinkOsInformation(c);
        return info == null ? null : new ZebraPrinterLinkOsImpl(c, info, getLanguage(c));
    }

    public static ZebraPrinterLinkOs createLinkOsPrinter(ZebraPrinter p) throws ConnectionException {
        LinkOsInformation info = getLinkOsInformation(p.getConnection());
        return info == null ? null : new ZebraPrinterLinkOsImpl(p, info, getLanguage(p.getConnection()));
    }

    /** appl.link_os_version is "major.minor"; empty, "?" or major 0 means no Link-OS. */
    private static LinkOsInformation getLinkOsInformation(Connection c) throws ConnectionException {
        String[] version = SGD.GET("appl.link_os_version", c).split("\\.");
        try {
            int major = Integer.parseInt(version[0].trim());
            int minor = version.length > 1 ? Integer.parseInt(version[1].trim()) : 0;
            return major == 0 ? null : new LinkOsInformation(major, minor);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static PrinterLanguage getLanguage(Connection c) throws ConnectionException {
        return SGD.GET("device.languages", c).contains("line_print") ? PrinterLanguage.LINE_PRINT : PrinterLanguage.ZPL;
    }
}
