// Printer SDK stand-in: a printer that takes commands, images and stored formats over a Connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public interface ZebraPrinter {
    Connection getConnection();

    void setConnection(Connection connection);

    PrinterStatus getCurrentStatus() throws ConnectionException;

    void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException;

    void printImage(String pathToImage, int x, int y) throws ConnectionException, IOException;

    void printImage(String pathToImage, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException, IOException;

    void printStoredFormat(String formatName, Map<Integer, String> vars) throws ConnectionException;

    void printStoredFormat(String formatName, Map<Integer, String> vars, String charsetName) throws ConnectionException, UnsupportedEncodingException;

    void printStoredFormat(String formatName, String[] content) throws ConnectionException;

    void printStoredFormat(String formatName, String[] content, String charsetName) throws ConnectionException, UnsupportedEncodingException;

    void sendCommand(String command) throws ConnectionException;

    void sendCommand(String command, String charsetName) throws ConnectionException, UnsupportedEncodingException;

    void sendFileContents(String fileName) throws ConnectionException;

    void sendFileContents(String fileName, ProgressMonitor monitor) throws ConnectionException;

    FieldDescriptionData[] getVariableFields(String formatName);

    String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException;

    String[] retrieveFileNames(String[] extensions) throws ConnectionException, ZebraIllegalArgumentException;
}
