// Printer SDK stand-in: gets and sets printer settings by SGD; the setting lists, types and ranges are plain stand-ins that fail.
package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZebraSettingsListFromConnection {
    private static final String UNSUPPORTED = "Printer SDK stand-in: setting lists, types and ranges are not supported";

    private final Connection connection;

    public ZebraSettingsListFromConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Where the SDK answers these lookups from the setting list it reads from the printer, each
     * one here throws for every id, so only getValue, getValues and the setters reach the printer.
     */
    public Map<String, String> getAllSettingValues() throws SettingsException {
        throw new SettingsException(UNSUPPORTED);
    }

    public Map<String, Setting> getAllSettings() throws SettingsException {
        throw new SettingsException(UNSUPPORTED);
    }

    public Set<String> getAllSettingIds() throws SettingsException {
        throw new SettingsException(UNSUPPORTED);
    }

    public String getSettingRange(String id) throws SettingsException {
        throw new SettingsException(UNSUPPORTED);
    }

    public String getSettingType(String id) throws SettingsException {
        throw new SettingsException(UNSUPPORTED);
    }

    public boolean isSettingReadOnly(String id) throws SettingsException {
        throw new SettingsException(UNSUPPORTED);
    }

    public boolean isSettingValid(String id, String value) throws SettingsException {
        throw new SettingsException(UNSUPPORTED);
    }

    public boolean isSettingWriteOnly(String id) throws SettingsException {
        throw new SettingsException(UNSUPPORTED);
    }

    public String getValue(String id) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        return SGD.GET(id, connection);
    }

    public Map<String, String> getValues(List<String> ids) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String id : ids) {
            values.put(id, SGD.GET(id, connection));
        }
        return values;
    }

    public Connection getSettingsConnection() {
        return connection;
    }

    public void setSetting(String id, String value) throws SettingsException {
        try {
            SGD.SET(id, value, connection);
        } catch (ConnectionException e) {
            throw new SettingsException(e.getLocalizedMessage());
        }
    }

    public void setSettings(Map<String, String> settings) throws SettingsException {
        for (Map.Entry<String, String> e : settings.entrySet()) {
            setSetting(e.getKey(), e.getValue());
        }
    }
}
