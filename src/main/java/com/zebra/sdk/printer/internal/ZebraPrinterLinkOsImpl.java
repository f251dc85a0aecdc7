package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelConnection;
import com.zebra.sdk.device.FileUtilLinkOs;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.FileDeletionOption;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.FirmwareUpdaterLinkOs;
import com.zebra.sdk.printer.FormatUtilLinkOs;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterObjectProperties;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ProfileUtil;
import com.zebra.sdk.printer.StorageInfo;
import com.zebra.sdk.printer.TcpPortStatus;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.operations.internal.ConfigurationLabelPrinter;
import com.zebra.sdk.printer.operations.internal.FileStorer;
import com.zebra.sdk.printer.operations.internal.HostStatusOperation;
import com.zebra.sdk.printer.operations.internal.ImageStorer;
import com.zebra.sdk.printer.operations.internal.NetworkConfigurationLabelPrinter;
import com.zebra.sdk.printer.operations.internal.NetworkDefaulter;
import com.zebra.sdk.printer.operations.internal.NetworkResetter;
import com.zebra.sdk.printer.operations.internal.ObjectGrabberOperation;
import com.zebra.sdk.printer.operations.internal.ObjectsListingOperation;
import com.zebra.sdk.printer.operations.internal.PrinterCalibrator;
import com.zebra.sdk.printer.operations.internal.PrinterDefaulter;
import com.zebra.sdk.printer.operations.internal.PrinterResetter;
import com.zebra.sdk.printer.operations.internal.SettingsUpdaterOperation;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.internal.AlertsUtilLinkOs;
import com.zebra.sdk.settings.internal.ZebraSettingsListFromConnection;
import com.zebra.sdk.util.fileConversion.internal.DZ_UnwrapperStream;
import com.zebra.sdk.util.fileConversion.internal.HzoToDzConverterStream;
import com.zebra.sdk.util.fileConversion.internal.MPF_UnwrapperStream;
import com.zebra.sdk.util.internal.FileUtilities;
import com.zebra.sdk.util.internal.PrinterFileDescriptor;
import com.zebra.sdk.util.internal.PrinterFileMetadata;
import com.zebra.sdk.util.internal.ReflectionUtil;
import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.IOUtils;

/**
 * {@link ZebraPrinterLinkOs} implementation.
 */
public class ZebraPrinterLinkOsImpl implements ZebraPrinterLinkOs {

    /** The delegate printer interface for:
     *      <ul>
     *          <li>{@link #printImage(String, int, int)}</li>
     *          <li>{@link #printImage(String, int, int, int, int, boolean)}</li>
     *          <li>{@link #printImage(ZebraImageI, int, int, int, int, boolean)}</li>
     *          <li>{@link #printStoredFormat(String, Map)}</li>
     *          <li>{@link #printStoredFormat(String, Map, String)}</li>
     *          <li>{@link #printStoredFormat(String, String[])}</li>
     *          <li>{@link #printStoredFormat(String, String[], String)}</li>
     *          <li>{@link #sendCommand(String)} and {@link #sendCommand(String, String)}</li>
     *          <li>{@link #sendFileContents(String)} and {@link #sendFileContents(String, ProgressMonitor)}</li>
     *          <li>{@link #setConnection(Connection)}</li>
     *          <li>{@link #getConnection()}</li>
     *          <li>{@link #getVariableFields(String)}</li>
     *      </ul> */
    private ZebraPrinter genericPrinter;

    /** The current LinkOS class printer's file system manipulation utility. */
    protected FileUtilLinkOs fileUtil = null;

    /** The current LinkOS class printer's profile and backup manipulation utility. */
    protected ProfileUtil profile = null;

    /** The current LinkOS class printer's alerts manipulation utility. */
    protected AlertsUtilLinkOs alerts = null;

    /** The current LinkOS class printer's format manipulation utility. */
    protected FormatUtilLinkOs formatUtil = null;

    /** The current LinkOS class printer's tools manipulation utility helper. */
    protected ToolsUtilLinkOsHelper toolsUtilHelper = null;

    /** The current LinkOS class printer's firmware downloader utility. */
    protected FirmwareUpdaterLinkOs fwDownloader = null;

    /** The current LinkOS class printer's settings manipulation utility. */
    public ZebraSettingsListFromConnection settings = null;

    /** The SNMP get community name for obtaining data about TCP open ports. This currently defaults to {@code "public"}. */
    private String getCommunityName;

    /**
     * Set once in the constructor, with no setter here. The operations below all receive this
     * value.
     */
    private LinkOsInformation linkOsInformation;
    /**
     * Fixed at construction. setConnection does not change it, even if the new connection leads to
     * another printer.
     */
    private PrinterLanguage language;

    /**
     * Convenience constructor to provide common initialization. Cannot be {@code null}.
     *
     * @param connection to the printer.
     * @param linkOsInfo information about the current printer and LinkOS implementation.
     * @param language being used with the current printer and LinkOS implementation.
     */
    public ZebraPrinterLinkOsImpl(Connection connection, LinkOsInformation linkOsInfo, PrinterLanguage language) {
        // Assigned before init, because init and its helpers read these fields.
        this.linkOsInformation = linkOsInfo;
        this.language = language;
        // The connection is always wrapped in a ZebraPrinterZpl delegate, whatever language is
        // given. The language field alone decides the line-print and ZPL branches of this class.
        init(new ZebraPrinterZpl(connection));
    }

    /**
     * Convenience constructor to provide common initialization. Cannot be {@code null}.
     *
     * @param printer Zebra support.
     * @param linkOsInfo information about the current printer and LinkOS implementation.
     * @param language being used with the current printer and LinkOS implementation.
     */
    public ZebraPrinterLinkOsImpl(ZebraPrinter printer, LinkOsInformation linkOsInfo, PrinterLanguage language) {
        // Same order as the other constructor: the fields are set before init reads them.
        this.linkOsInformation = linkOsInfo;
        this.language = language;
        init(printer);
    }

    /**
     * Internal helper method to create a printer profile based on the current print mode.
     *
     * @param oStream the stream to receive the profile data.
     * @param conn the connection to query for profile data.
     * @throws ConnectionException in case of an invalid {@code conn}.
     */
    private void createProfileLinePrint(OutputStream oStream, Connection conn) throws ConnectionException {
        // Line-print mode always fails here, before anything is written to oStream.
        throw new ConnectionException("Cannot create profiles for printers in line-print mode.");
    }

    /**
     * Internal helper method to validate printer and channel status for profile creation.
     * ZPL uses a slightly different validation scheme than CPCL, because it needs to support Multichannel.
     *
     * @param oStream the stream to receive the profile data.
     * @param conn the connection to query for profile data.
     * @throws ConnectionException in case of an invalid {@code conn}.
     * @throws IOException in case of an unrecoverable IO error.
     * @throws ZebraIllegalArgumentException in case of an invalid {@code oStream}, unable to handle the profile data provided.
     */
    private void createProfileZpl(OutputStream oStream, Connection conn) throws ConnectionException, IOException, ZebraIllegalArgumentException {
        // Multichannel connections need the status-only check. Any other connection goes to the
        // unchecked path.
        if (conn instanceof MultichannelConnection) {
            createProfileZplMultiChannel(oStream, (MultichannelConnection) conn);
        } else {
            createProfileZplSingleChannel(oStream, conn);
        }
    }

    /**
     * Private helper method to validate a Multichannel printer and channel status for profile creation.
     *
     * @param oStream the stream to receive the profile data.
     * @param conn the connection to query for profile data.
     * @throws ConnectionException in case of an invalid {@code conn}.
     * @throws IOException in case of an unrecoverable IO error.
     * @throws ZebraIllegalArgumentException in case of an invalid {@code oStream}, unable to handle the profile data provided.
     */
    private void createProfileZplMultiChannel(OutputStream oStream, MultichannelConnection conn) throws ConnectionException, IOException, ZebraIllegalArgumentException {
        // Rejects only the case where the status channel is open and the printing channel is
        // closed. If both channels are closed the check passes and profile creation is attempted.
        if (isOnlySettingsChannelOpen(conn))
            throw new ConnectionException("Cannot create profiles for printers with only the status channel open.");

        profile.createProfile(oStream);
    }

    /**
     * Private helper method to validate a single-channel printer and channel status for profile creation.
     *
     * @param oStream the stream to receive the profile data.
     * @param conn the connection to query for profile data.
     * @throws IOException in case of an unrecoverable IO error.
     * @throws ZebraIllegalArgumentException in case of an invalid {@code oStream}, unable to handle the profile data provided.
     * @throws ConnectionException just in case.
     */
    private void createProfileZplSingleChannel(OutputStream oStream, Connection conn) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        // A single-channel connection gets no channel check, and conn is not consulted.
        profile.createProfile(oStream);
    }

    /**
     * Downloads a font to the printer.
     *
     * @param in the stream to read the font data from.
     * @param destFileName the name to assign to the font on the printer.
     * @throws ConnectionException in case of an invalid {@code connection}.
     */
    private void downloadFont(InputStream in, String destFileName) throws ConnectionException {
        try {
            List<PrinterFileDescriptor> printerFileDescriptorList = new ArrayList<PrinterFileDescriptor>();

            // Three strategies, chosen by what the stream supports, because FileStorer needs the
            // size before sending the bytes.
            if (in instanceof FileInputStream) {
                // If input stream is a FileInputStream, read the file size and download it directly
                FileChannel chan = ((FileInputStream) in).getChannel();
                // The size comes from the file channel, so the stream itself is still unread when
                // FileStorer sends it.
                PrinterFileMetadata metadata = new PrinterFileMetadata(chan.size(), "0000", "0000");
                printerFileDescriptorList.add(new PrinterFileDescriptor(in, destFileName, metadata));

                // FileStorer receives the descriptor list, the current connection, language and
                // LinkOS information. The list always holds exactly one font.
                new FileStorer(printerFileDescriptorList, getConnection(), getPrinterControlLanguage(), linkOsInformation).execute();

                chan.close();
            } else if (in.markSupported()) {
                // If in supports marks, use its mark and reset methods to read it twice (once to determine the size, once to download)
                in.mark(Integer.MAX_VALUE);
                PrinterFileMetadata metadata = new PrinterFileMetadata(in);
                // Rewinds to the marked start so the descriptor uploads the whole font, not the
                // bytes left after measuring.
                in.reset();
                printerFileDescriptorList.add(new PrinterFileDescriptor(in, destFileName, metadata));

                new FileStorer(printerFileDescriptorList, getConnection(), getPrinterControlLanguage(), linkOsInformation).execute();
            } else {
                // Otherwise, read the in stream twice (once to determine size, once to download)
                ByteArrayOutputStream fontBytes = new ByteArrayOutputStream();

                // A stream without mark support can be read only once, so its bytes are buffered
                // in memory first. The whole font is held on the heap, plus a copy for each
                // toByteArray call below.
                int b;
                while ((b = in.read()) != -1) {
                    fontBytes.write(b);
                }

                PrinterFileMetadata metadata = new PrinterFileMetadata(new ByteArrayInputStream(fontBytes.toByteArray()));
                // A second, independent ByteArrayInputStream is needed, because the one given to
                // PrinterFileMetadata has been consumed.
                printerFileDescriptorList.add(new PrinterFileDescriptor(new ByteArrayInputStream(fontBytes.toByteArray()), destFileName, metadata));

                new FileStorer(printerFileDescriptorList, getConnection(), getPrinterControlLanguage(), linkOsInformation).execute();
            }
        } catch (FileNotFoundException e) {
            // Callers see only ConnectionException, with the original message kept.
            throw new ConnectionException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * Downloads a font to the printer.
     *
     * @param filePath the file path to read the font data from.
     * @param destFileName the name to assign to the font on the printer.
     * @throws ConnectionException in case of an invalid {@code connection}.
     */
    private void downloadFont(String filePath, String destFileName) throws ConnectionException {
        // Kept outside the try so the finally block can close the stream even when downloadFont
        // throws.
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);

            // A FileInputStream always takes the channel-size branch of the stream overload.
            downloadFont(in, destFileName);
        } catch (FileNotFoundException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } finally {
            if (in != null) {
                try {
                    // A failure to close is ignored, so it never hides the result or exception of
                    // the download itself.
                    in.close();
                } catch (IOException ex) {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Internal helper method to initialize class field members.
     *
     * @param printer the base printer.
     */
    private void init(ZebraPrinter printer) {
        // The delegate must be set first, because the helpers below take this printer or its
        // connection, and getConnection() forwards to genericPrinter.
        this.genericPrinter = printer;

        this.alerts = new AlertsUtilLinkOs(this);
        this.profile = new ProfileUtilLinkOsImpl(this);
        this.fileUtil = new FileUtilLinkOsImpl(this);
        this.formatUtil = new FormatUtilLinkOsImpl(this);
        // The ToolsUtilLinkOsHelper reads the language field, so the constructors must assign
        // language before calling init. Moving those assignments after init would hand the helper
        // a null language.
        this.toolsUtilHelper = new ToolsUtilLinkOsHelper(genericPrinter.getConnection(), language);
        // getFirmwareDownloader is protected and is called here during construction. A subclass
        // override therefore runs before the subclass's own field initializers, and must not
        // depend on them.
        this.fwDownloader = getFirmwareDownloader(this);
        // The settings list is built from the connection current at construction time.
        this.settings = new ZebraSettingsListFromConnection(printer.getConnection());

        //Default community name. Community names are like passwords of SNMP
        this.getCommunityName = "public";
    }

    /**
     * Internal helper method for checking if only the settings channel is open.
     *
     * @param multichannelConnection connection to query against.
     * @return {@code true} if only the settings channel is open, {@code false} otherwise.
     */
    private boolean isOnlySettingsChannelOpen(MultichannelConnection multichannelConnection) {
        // True only when the status channel is connected and the printing channel is not. Both
        // closed yields false.
        return multichannelConnection.getStatusChannel().isConnected() && !multichannelConnection.getPrintingChannel().isConnected();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void calibrate() throws ConnectionException {
        new PrinterCalibrator(getConnection(), getPrinterControlLanguage()).execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void configureAlert(PrinterAlert alert) throws ConnectionException {
        // A single alert goes through the same path as a list of one.
        configureAlerts(Arrays.asList(alert));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void configureAlerts(List<PrinterAlert> alerts) throws ConnectionException {
        this.alerts.setAlerts(alerts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createBackup(String filePath) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        profile.createBackup(filePath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createProfile(OutputStream oStream) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        // The mode comes from the language fixed at construction, not from a query to the printer.
        if (getPrinterControlLanguage() == PrinterLanguage.LINE_PRINT) {
            createProfileLinePrint(oStream, getConnection());
        } else {
            createProfileZpl(oStream, getConnection());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createProfile(String filePath) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        // This overload goes straight to the profile utility, without the line-print and
        // multichannel checks of createProfile(OutputStream).
        profile.createProfile(filePath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteFile(String filename) throws ConnectionException {
        fileUtil.deleteFile(filename);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void downloadTteFont(InputStream in, String destFileName) throws ConnectionException {
        // The destination name goes through changeExtension with ".TTE" before the download, so
        // the name given by the caller is not used unchanged.
        downloadFont(in, FileUtilities.changeExtension(destFileName, ".TTE"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void downloadTteFont(String filePath, String destFileName) throws ConnectionException {
        downloadFont(filePath, FileUtilities.changeExtension(destFileName, ".TTE"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void downloadTtfFont(InputStream in, String destFileName) throws ConnectionException {
        // Same as the TTE path, but with ".TTF" passed to changeExtension.
        downloadFont(in, FileUtilities.changeExtension(destFileName, ".TTF"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void downloadTtfFont(String filePath, String destFileName) throws ConnectionException {
        downloadFont(filePath, FileUtilities.changeExtension(destFileName, ".TTF"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getAllSettingValues() throws SettingsException {
        return settings.getAllSettingValues();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Setting> getAllSettings() throws SettingsException {
        return settings.getAllSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<String> getAvailableSettings() throws SettingsException {
        return this.settings.getAllSettingIds();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PrinterAlert> getConfiguredAlerts() throws ZebraIllegalArgumentException, ConnectionException {
        return alerts.getAlerts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Connection getConnection() {
        return genericPrinter.getConnection();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PrinterStatus getCurrentStatus() throws ConnectionException {
        return new HostStatusOperation(getConnection(), getPrinterControlLanguage()).execute();
    }

    /**
     * Creates the firmware updater used by this printer.
     *
     * @param printerLinkOs the printer to update.
     * @return the firmware updater.
     */
    protected FirmwareUpdaterLinkOs getFirmwareDownloader(ZebraPrinterLinkOs printerLinkOs) {
        // Default updater. Subclasses may return their own, and this runs from init during
        // construction.
        return new FirmwareUpdaterLinkOsBase(printerLinkOs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGetCommunityName() {
        return getCommunityName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LinkOsInformation getLinkOsInformation() {
        return this.linkOsInformation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getObjectFromPrinter(OutputStream outputStream, String filePath) throws ConnectionException, ZebraIllegalArgumentException {
        fileUtil.getObjectFromPrinter(outputStream, filePath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getObjectFromPrinter(String filePath) throws ConnectionException, ZebraIllegalArgumentException {
        return fileUtil.getObjectFromPrinter(filePath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getObjectFromPrinterViaFtp(OutputStream outputStream, String filePath, String ipAddress) throws ConnectionException,
            ZebraIllegalArgumentException {
        fileUtil.getObjectFromPrinterViaFtp(outputStream, filePath, ipAddress);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getObjectFromPrinterViaFtp(String filePath, String ipAddress) throws ConnectionException, ZebraIllegalArgumentException {
        return fileUtil.getObjectFromPrinterViaFtp(filePath, ipAddress);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<TcpPortStatus> getPortStatus() throws ConnectionException {
        // Uses the community name current at call time, so a later setGetCommunityName applies to
        // the next port query.
        return PortStatus.getPortStatus(genericPrinter.getConnection(), getGetCommunityName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PrinterLanguage getPrinterControlLanguage() {
        return language;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getPrinterDownloadableObjectFromPrinter(String filePath) throws ConnectionException, ZebraIllegalArgumentException {
        return fileUtil.getPrinterDownloadableObjectFromPrinter(filePath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSettingRange(String setting) throws SettingsException {
        return settings.getSettingRange(setting);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSettingType(String setting) throws SettingsException{
        return settings.getSettingType(setting);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSettingValue(String setting) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        return settings.getValue(setting);
    }

    /**
     * Returns the connection used for reading and writing settings.
     *
     * @return the settings connection.
     */
    public Connection getSettingsConnection() {
        return settings.getSettingsConnection();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getSettingsValues(List<String> settings) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        return this.settings.getValues(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<StorageInfo> getStorageInfo() throws ConnectionException {
        return fileUtil.getStorageInfo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FieldDescriptionData[] getVariableFields(String formatName) {
        return genericPrinter.getVariableFields(formatName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSettingReadOnly(String name) throws SettingsException {
        return settings.isSettingReadOnly(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSettingValid(String name, String value) throws SettingsException {
        return settings.isSettingValid(name, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSettingWriteOnly(String name) throws SettingsException {
        return settings.isSettingWriteOnly(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadBackup(String filePath) throws IOException, ConnectionException {
        profile.loadBackup(filePath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadBackup(String filePath, boolean forceOverWrite) throws IOException, ConnectionException {
        profile.loadBackup(filePath, forceOverWrite);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadProfile(String filePath) throws IOException, ConnectionException {
        profile.loadProfile(filePath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadProfile(String filePath, FileDeletionOption deletionOption,
                            boolean includeNetworkAndSerialSettings) throws IOException, ConnectionException {
        profile.loadProfile(filePath, deletionOption, includeNetworkAndSerialSettings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printConfigurationLabel() throws ConnectionException {
        new ConfigurationLabelPrinter(getConnection(), getPrinterControlLanguage(), linkOsInformation).execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printDirectoryLabel() throws ConnectionException {
        toolsUtilHelper.printDirectoryLabel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException {
        genericPrinter.printImage(image, x, y, width, height, insideFormat);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printImage(String pathToImage, int x, int y) throws ConnectionException, IOException {
        genericPrinter.printImage(pathToImage, x, y);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printImage(String pathToImage, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException, IOException {
        genericPrinter.printImage(pathToImage, x, y, width, height, insideFormat);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printNetworkConfigurationLabel() throws ConnectionException {
        new NetworkConfigurationLabelPrinter(getConnection(), getPrinterControlLanguage(), linkOsInformation).execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printStoredFormat(String formatName, Map<Integer, String> vars) throws ConnectionException{
        genericPrinter.printStoredFormat(formatName, vars);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printStoredFormat(String formatName, Map<Integer, String> vars, String charsetName) throws ConnectionException, UnsupportedEncodingException{
        genericPrinter.printStoredFormat(formatName, vars, charsetName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printStoredFormat(String formatName, String[] content) throws ConnectionException {

        // Cannot print stored formats when only the status channel is open.
        Connection connectionToCheck = getConnection();
        // Only this printStoredFormat overload checks the channels. The other overloads forward to
        // the delegate without this guard.
        if (connectionToCheck instanceof MultichannelConnection) {
            MultichannelConnection mc = (MultichannelConnection) connectionToCheck;
            // Same condition as isOnlySettingsChannelOpen: the status channel is up and the
            // printing channel is down.
            if (!mc.getPrintingChannel().isConnected() && mc.getStatusChannel().isConnected()) {
                throw new ConnectionException("Cannot print over settings channel");
            }
        }

        genericPrinter.printStoredFormat(formatName, content);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printStoredFormat(String formatName, String[] content, String charsetName) throws ConnectionException, UnsupportedEncodingException {
        genericPrinter.printStoredFormat(formatName, content, charsetName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, String> textVarData) throws ConnectionException {
        formatUtil.printStoredFormatWithVarGraphics(zplTemplate, textVarData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, String> textVarData, String charsetName) throws ConnectionException {
        formatUtil.printStoredFormatWithVarGraphics(zplTemplate, textVarData, charsetName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, ZebraImageI> graphicVarData, Map<Integer, String> textVarData) throws ConnectionException {
        formatUtil.printStoredFormatWithVarGraphics(zplTemplate, graphicVarData, textVarData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, ZebraImageI> graphicVarData, Map<Integer, String> textVarData, String charsetName) throws ConnectionException {
        formatUtil.printStoredFormatWithVarGraphics(zplTemplate, graphicVarData, textVarData, charsetName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> processSettingsViaMap(Map<String, String> settings) throws SettingsException, ConnectionException {
        // A new SettingsUpdaterOperation on the live connection, rather than the settings list
        // built in init.
        return new SettingsUpdaterOperation(getConnection(), settings, getPrinterControlLanguage()).process();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeAlert(PrinterAlert alert) throws ConnectionException {
        // A null alert fails the instanceof test, so the call does nothing instead of throwing.
        if (alert instanceof PrinterAlert) {
            // Removal is done by configuring a replacement alert that keeps the condition and
            // destination and clears the other fields.
            PrinterAlert newAlert = new PrinterAlert(alert.getCondition(), alert.getDestination(), false, false, "", 0, false);
            configureAlert(newAlert);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeAllAlerts() throws ConnectionException {
        alerts.removeAllAlerts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() throws ConnectionException {
        new PrinterResetter(getConnection(), getPrinterControlLanguage()).execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetNetwork() throws ConnectionException {
        new NetworkResetter(getConnection(), getPrinterControlLanguage()).execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreDefaults() throws ConnectionException {
        new PrinterDefaulter(getConnection(), getPrinterControlLanguage()).execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreNetworkDefaults() throws ConnectionException {
        new NetworkDefaulter(getConnection(), getPrinterControlLanguage()).execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException{
        return genericPrinter.retrieveFileNames();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] retrieveFileNames(String[] fileExtensionFilter) throws ConnectionException, ZebraIllegalArgumentException {
        return genericPrinter.retrieveFileNames(fileExtensionFilter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveFormatFromPrinter(OutputStream outputStream, String filename) throws ConnectionException {
        InputStream objectResponse = null;
        HzoToDzConverterStream hzoToDzConverterStream = null;
        InputStream unwrappedStream = null;
        try {
            // The grab may fail with an argument error, which is mapped to ConnectionException
            // below.
            objectResponse = new ObjectGrabberOperation(filename, getConnection(), getPrinterControlLanguage(), getLinkOsInformation()).execute();
            // The type of the response stream decides the unwrapping. A multipart form response is
            // unwrapped directly; any other response is converted from HZO to DZ and then
            // DZ-unwrapped.
            if (objectResponse instanceof MultipartFormReceiverStream) {
                unwrappedStream = new MPF_UnwrapperStream(objectResponse);
            } else {
                hzoToDzConverterStream = new HzoToDzConverterStream(objectResponse);
                unwrappedStream = new DZ_UnwrapperStream(hzoToDzConverterStream);
            }

            // The unwrapped body carries no format start or end, so this method adds them. A
            // failure after this write leaves the caller's stream holding a partial format.
            outputStream.write(ZPLUtilities.replaceAllWithInternalCharacters("^XA").getBytes());

            int data = unwrappedStream.read();
            // Copies one byte at a time until the unwrapped stream reports end of data with -1.
            while (data != -1) {
                outputStream.write(data);
                data = unwrappedStream.read();
            }

            outputStream.write(ZPLUtilities.replaceAllWithInternalCharacters("^XZ").getBytes());
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } catch (ZebraIllegalArgumentException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } finally {
            // All three streams are closed quietly on every path. Any of them may still be null if
            // the grab or the wrapping failed, and commons-io closeQuietly ignores null.
            IOUtils.closeQuietly(objectResponse);
            IOUtils.closeQuietly(hzoToDzConverterStream);
            IOUtils.closeQuietly(unwrappedStream);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] retrieveFormatFromPrinter(String filename) throws ConnectionException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole format is buffered in memory. If the retrieval throws, nothing is returned.
        retrieveFormatFromPrinter(baos, filename);

        return baos.toByteArray();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PrinterObjectProperties> retrieveObjectsProperties() throws ConnectionException, ZebraIllegalArgumentException {
        return new ObjectsListingOperation(getConnection(), getPrinterControlLanguage(), linkOsInformation).execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendCommand(String languageCode) throws ConnectionException {
        genericPrinter.sendCommand(languageCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendCommand(String languageCode, String charsetName) throws ConnectionException, UnsupportedEncodingException {
        genericPrinter.sendCommand(languageCode, charsetName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendFileContents(String fileName) throws ConnectionException {
        genericPrinter.sendFileContents(fileName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendFileContents(String dataFileLocation, ProgressMonitor monitor) throws ConnectionException {
        genericPrinter.sendFileContents(dataFileLocation, monitor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setClock(String clockDate) throws ConnectionException, ZebraIllegalArgumentException {
        toolsUtilHelper.setClock(clockDate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setConnection(Connection connection) {
        // Only the delegate's connection is replaced. The helpers built in init were given objects
        // from the earlier connection.
        genericPrinter.setConnection(connection);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setGetCommunityName(String getCommunityName) {
        // Read by getPortStatus on each call. No check is made here on the new name.
        this.getCommunityName = getCommunityName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSetting(String setting, String value) throws SettingsException {
        settings.setSetting(setting, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSettings(Map<String, String> settings) throws SettingsException {
        this.settings.setSettings(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void storeFileOnPrinter(String filePath) throws ConnectionException, IOException, ZebraIllegalArgumentException {
        fileUtil.storeFileOnPrinter(filePath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void storeFileOnPrinter(String filePath, String destinationFilename) throws ConnectionException, IOException, ZebraIllegalArgumentException {
        fileUtil.storeFileOnPrinter(filePath, destinationFilename);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void storeFileOnPrinter(byte[] bytesContainingFileData, String fileDestinationName) throws ConnectionException, ZebraIllegalArgumentException {
        fileUtil.storeFileOnPrinter(bytesContainingFileData, fileDestinationName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void storeImage(String pathnameOrFilename, ZebraImageI image, int maxPrintWidth, int compressionType) throws ConnectionException, ZebraIllegalArgumentException {
        new ImageStorer(getConnection(), getPrinterControlLanguage(), getLinkOsInformation()).execute(pathnameOrFilename, image, maxPrintWidth, compressionType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void storeImage(String pathnameOrFilename, String imageFile, int maxPrintWidth, int compressionType) throws ConnectionException, ZebraIllegalArgumentException, IOException {
        // The image file is loaded through ReflectionUtil before storing, and then goes down the
        // same path as the ZebraImageI overload.
        new ImageStorer(getConnection(), getPrinterControlLanguage(), getLinkOsInformation()).execute(pathnameOrFilename, ReflectionUtil.invokeZebraImageFactory_getImage(imageFile), maxPrintWidth, compressionType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateFirmware(String firmwareFile, long maxConnectionWaitTime, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
        // The updater chosen in init handles all firmware paths. An override of
        // getFirmwareDownloader changes all four methods.
        fwDownloader.updateFirmware(firmwareFile, maxConnectionWaitTime, handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateFirmware(String firmwareFile, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
        fwDownloader.updateFirmware(firmwareFile, handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateFirmwareUnconditionally(String firmwareFile, long maxConnectionWaitTime, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
        fwDownloader.updateFirmwareUnconditionally(firmwareFile, maxConnectionWaitTime, handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateFirmwareUnconditionally(String firmwareFile, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
        fwDownloader.updateFirmwareUnconditionally(firmwareFile, handler);
    }
}
