// Printer SDK stand-in: a Link-OS printer (settings, alerts, profiles, files, firmware, tools).
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.FileUtilLinkOs;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public interface ZebraPrinterLinkOs extends ZebraPrinter, FileUtilLinkOs {
    void calibrate() throws ConnectionException;

    void configureAlert(PrinterAlert alert) throws ConnectionException;

    void configureAlerts(List<PrinterAlert> alerts) throws ConnectionException;

    void createBackup(String filePath) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    void createProfile(OutputStream oStream) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    void createProfile(String filePath) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    void downloadTteFont(InputStream in, String destFileName) throws ConnectionException;

    void downloadTteFont(String filePath, String destFileName) throws ConnectionException;

    void downloadTtfFont(InputStream in, String destFileName) throws ConnectionException;

    void downloadTtfFont(String filePath, String destFileName) throws ConnectionException;

    Map<String, String> getAllSettingValues() throws SettingsException;

    Map<String, Setting> getAllSettings() throws SettingsException;

    Set<String> getAvailableSettings() throws SettingsException;

    List<PrinterAlert> getConfiguredAlerts() throws ZebraIllegalArgumentException, ConnectionException;

    String getGetCommunityName();

    LinkOsInformation getLinkOsInformation();

    List<TcpPortStatus> getPortStatus() throws ConnectionException;

    PrinterLanguage getPrinterControlLanguage();

    String getSettingRange(String setting) throws SettingsException;

    String getSettingType(String setting) throws SettingsException;

    String getSettingValue(String setting) throws SettingsException, ConnectionException, ZebraIllegalArgumentException;

    Map<String, String> getSettingsValues(List<String> settings) throws SettingsException, ConnectionException, ZebraIllegalArgumentException;

    boolean isSettingReadOnly(String name) throws SettingsException;

    boolean isSettingValid(String name, String value) throws SettingsException;

    boolean isSettingWriteOnly(String name) throws SettingsException;

    void loadBackup(String filePath) throws IOException, ConnectionException;

    void loadBackup(String filePath, boolean forceOverWrite) throws IOException, ConnectionException;

    void loadProfile(String filePath) throws IOException, ConnectionException;

    void loadProfile(String filePath, FileDeletionOption deletionOption, boolean includeNetworkAndSerialSettings) throws IOException, ConnectionException;

    void printConfigurationLabel() throws ConnectionException;

    void printDirectoryLabel() throws ConnectionException;

    void printNetworkConfigurationLabel() throws ConnectionException;

    void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, String> textVarData) throws ConnectionException;

    void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, String> textVarData, String charsetName) throws ConnectionException;

    void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, ZebraImageI> graphicVarData, Map<Integer, String> textVarData) throws ConnectionException;

    void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, ZebraImageI> graphicVarData, Map<Integer, String> textVarData, String charsetName) throws ConnectionException;

    Map<String, String> processSettingsViaMap(Map<String, String> settings) throws SettingsException, ConnectionException;

    void removeAlert(PrinterAlert alert) throws ConnectionException;

    void removeAllAlerts() throws ConnectionException;

    void reset() throws ConnectionException;

    void resetNetwork() throws ConnectionException;

    void restoreDefaults() throws ConnectionException;

    void restoreNetworkDefaults() throws ConnectionException;

    void retrieveFormatFromPrinter(OutputStream outputStream, String filename) throws ConnectionException;

    byte[] retrieveFormatFromPrinter(String filename) throws ConnectionException;

    List<PrinterObjectProperties> retrieveObjectsProperties() throws ConnectionException, ZebraIllegalArgumentException;

    void setClock(String clockDate) throws ConnectionException, ZebraIllegalArgumentException;

    void setGetCommunityName(String getCommunityName);

    void setSetting(String setting, String value) throws SettingsException;

    void setSettings(Map<String, String> settings) throws SettingsException;

    void storeImage(String pathnameOrFilename, ZebraImageI image, int maxPrintWidth, int compressionType) throws ConnectionException, ZebraIllegalArgumentException;

    void storeImage(String pathnameOrFilename, String imageFile, int maxPrintWidth, int compressionType) throws ConnectionException, ZebraIllegalArgumentException, IOException;

    void updateFirmware(String firmwareFile, long maxConnectionWaitTime, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;

    void updateFirmware(String firmwareFile, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;

    void updateFirmwareUnconditionally(String firmwareFile, long maxConnectionWaitTime, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;

    void updateFirmwareUnconditionally(String firmwareFile, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;
}
