// Printer SDK stand-in (plain stand-in): profiles and backups are not available; every call fails.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.FileDeletionOption;
import com.zebra.sdk.printer.ProfileUtil;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.io.IOException;
import java.io.OutputStream;

public class ProfileUtilLinkOsImpl implements ProfileUtil {
    private static final String UNSUPPORTED = "Printer SDK stand-in: profiles and backups are not supported";

    /**
     * The printer is not kept and no file is read or written, unlike the SDK, which makes and
     * loads profiles and backups on it; each call throws ConnectionException.
     */
    public ProfileUtilLinkOsImpl(ZebraPrinterLinkOs printer) {
    }

    @Override
    public void createBackup(String filePath) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }

    @Override
    public void createProfile(OutputStream oStream) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }

    @Override
    public void createProfile(String filePath) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }

    @Override
    public void loadBackup(String filePath) throws IOException, ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }

    @Override
    public void loadBackup(String filePath, boolean forceOverWrite) throws IOException, ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }

    @Override
    public void loadProfile(String filePath) throws IOException, ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }

    @Override
    public void loadProfile(String filePath, FileDeletionOption deletionOption, boolean includeNetworkAndSerialSettings) throws IOException, ConnectionException {
        throw new ConnectionException(UNSUPPORTED);
    }
}
