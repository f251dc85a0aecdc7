// Printer SDK stand-in: access to the files stored on a Link-OS printer.
package com.zebra.sdk.device;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.StorageInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public interface FileUtilLinkOs {
    void deleteFile(String filename) throws ConnectionException;

    void getObjectFromPrinter(OutputStream out, String filename) throws ConnectionException, ZebraIllegalArgumentException;

    byte[] getObjectFromPrinter(String filename) throws ConnectionException, ZebraIllegalArgumentException;

    void getObjectFromPrinterViaFtp(OutputStream out, String filename, String rootPassword) throws ConnectionException, ZebraIllegalArgumentException;

    byte[] getObjectFromPrinterViaFtp(String file, String rootPassword) throws ConnectionException, ZebraIllegalArgumentException;

    byte[] getPrinterDownloadableObjectFromPrinter(String filename) throws ConnectionException, ZebraIllegalArgumentException;

    List<StorageInfo> getStorageInfo() throws ConnectionException;

    void storeFileOnPrinter(String sourceFilePath) throws ConnectionException, IOException, ZebraIllegalArgumentException;

    void storeFileOnPrinter(String sourceFilePath, String destinationFileName) throws ConnectionException, IOException, ZebraIllegalArgumentException;

    void storeFileOnPrinter(byte[] data, String destinationFileName) throws ConnectionException, ZebraIllegalArgumentException;
}
