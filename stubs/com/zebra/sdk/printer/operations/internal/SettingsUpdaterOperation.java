// Printer SDK stand-in: sets a map of settings (SGD setvar) and reads each one back (SGD getvar).
package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.settings.SettingsException;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsUpdaterOperation {
    private final Connection connection;
    private final Map<String, String> settings;

    public SettingsUpdaterOperation(Connection connection, Map<String, String> settings, PrinterLanguage language) {
        this.connection = connection;
        this.settings = settings;
    }

    public Map<String, String> process() throws SettingsException, ConnectionException {
        for (Map.Entry<String, String> e : settings.entrySet()) {
            SGD.SET(e.getKey(), e.getValue(), connection);
        }
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (String name : settings.keySet()) {
            result.put(name, SGD.GET(name, connection));
        }
        return result;
    }
}
