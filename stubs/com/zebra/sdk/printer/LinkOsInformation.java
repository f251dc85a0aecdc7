// Printer SDK stand-in: the Link-OS version of a printer (from appl.link_os_version).
package com.zebra.sdk.printer;

public class LinkOsInformation {
    public final int major;
    public final int minor;

    public LinkOsInformation(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }
}
