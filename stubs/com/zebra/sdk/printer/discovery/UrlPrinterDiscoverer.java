// Printer SDK stand-in: finds the printer a URL names: tcp://host[:port] (directed network discovery) or bt://address.
package com.zebra.sdk.printer.discovery;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlPrinterDiscoverer {
    private static final Pattern TCP = Pattern.compile("(?i)tcp://([^:/]+)(?::(\\d+))?/?");
    private static final Pattern BLUETOOTH = Pattern.compile("(?i)bt://([^/]+)/?");

    public static void findPrinters(String url, final DiscoveryHandler handler) throws DiscoveryException {
        String text = url == null ? "" : url.trim();
        Matcher tcp = TCP.matcher(text);
        Matcher bluetooth = BLUETOOTH.matcher(text);
        if (tcp.matches()) {
            final String port = tcp.group(2);
            NetworkDiscoverer.findPrinters(new DiscoveryHandler() {
                @Override
                public void foundPrinter(DiscoveredPrinter printer) {
                    if (port != null) {
                        printer.getDiscoveryDataMap().put("PORT_NUMBER", port);
                    }
                    handler.foundPrinter(printer);
                }

                @Override
                public void discoveryFinished() {
                    handler.discoveryFinished();
                }

                @Override
                public void discoveryError(String message) {
                    handler.discoveryError(message);
                }
            }, Collections.singletonList(tcp.group(1)));
        } else if (bluetooth.matches()) {
            handler.foundPrinter(new DiscoveredPrinterBluetooth(bluetooth.group(1), ""));
            handler.discoveryFinished();
        } else {
            // Any other form is rejected here, whereas the SDK's URL discoverer takes the URLs
            // that printers publish, such as on their NFC tags.
            throw new DiscoveryException("Not a printer URL (tcp://host[:port] or bt://address): " + url);
        }
    }
}
