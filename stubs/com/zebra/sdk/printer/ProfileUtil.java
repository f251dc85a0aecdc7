// Printer SDK stand-in: printer profiles and backups.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.io.IOException;
import java.io.OutputStream;

public interface ProfileUtil {
    void createBackup(String filePath) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    void createProfile(OutputStream oStream) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    void createProfile(String filePath) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    void loadBackup(String filePath) throws IOException, ConnectionException;

    void loadBackup(String filePath, boolean forceOverWrite) throws IOException, ConnectionException;

    void loadProfile(String filePath) throws IOException, ConnectionException;

    void loadProfile(String filePath, FileDeletionOption deletionOption, boolean includeNetworkAndSerialSettings) throws IOException, ConnectionException;
}
