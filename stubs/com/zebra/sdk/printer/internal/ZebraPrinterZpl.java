// Printer SDK stand-in: a ZPL printer: commands, stored formats, images (^GFA), files and host status over a Connection.
package com.zebra.sdk.printer.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageFactory;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.operations.internal.HostStatusOperation;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ZebraPrinterZpl implements ZebraPrinter {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private Connection connection;

    public ZebraPrinterZpl(Connection connection) {
        this.connection = connection;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    @Override
    public PrinterStatus getCurrentStatus() throws ConnectionException {
        return new HostStatusOperation(connection, PrinterLanguage.ZPL).execute();
    }

    /** A width or height of 0 or less keeps the image's own size. */
    @Override
    public void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int w = width > 0 ? width : srcWidth;
        int h = height > 0 ? height : srcHeight;
        int srcBytesPerRow = (srcWidth + 7) / 8;
        int bytesPerRow = (w + 7) / 8;
        byte[] src = image.getMonochromeData();
        StringBuilder hex = new StringBuilder(bytesPerRow * h * 2);
        for (int row = 0; row < h; row++) {
            int srcRow = row * srcHeight / h;
            for (int b = 0; b < bytesPerRow; b++) {
                int value = 0;
                for (int bit = 0; bit < 8 && b * 8 + bit < w; bit++) {
                    int srcX = (b * 8 + bit) * srcWidth / w;
                    if ((src[srcRow * srcBytesPerRow + srcX / 8] & (0x80 >> (srcX % 8))) != 0) {
                        value |= 0x80 >> bit;
                    }
                }
                hex.append(HEX[value >> 4]).append(HEX[value & 0xF]);
            }
        }
        int total = bytesPerRow * h;
        String zpl = "^FO" + x + "," + y + "^GFA," + total + "," + total + "," + bytesPerRow + "," + hex + "^FS";
        sendCommand(insideFormat ? zpl : "^XA" + zpl + "^XZ");
    }

    @Override
    public void printImage(String pathToImage, int x, int y) throws ConnectionException, IOException {
        printImage(pathToImage, x, y, 0, 0, false);
    }

    @Override
    public void printImage(String pathToImage, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException, IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(pathToImage);
        if (bitmap == null) {
            throw new IOException("Cannot decode the image " + pathToImage);
        }
        printImage(ZebraImageFactory.getImage(bitmap), x, y, width, height, insideFormat);
    }

    @Override
    public void printStoredFormat(String formatName, Map<Integer, String> vars) throws ConnectionException {
        sendCommand(storedFormat(formatName, vars));
    }

    @Override
    public void printStoredFormat(String formatName, Map<Integer, String> vars, String charsetName) throws ConnectionException, UnsupportedEncodingException {
        sendCommand(storedFormat(formatName, vars), charsetName);
    }

    @Override
    public void printStoredFormat(String formatName, String[] content) throws ConnectionException {
        sendCommand(storedFormat(formatName, toFieldMap(content)));
    }

    @Override
    public void printStoredFormat(String formatName, String[] content, String charsetName) throws ConnectionException, UnsupportedEncodingException {
        sendCommand(storedFormat(formatName, toFieldMap(content)), charsetName);
    }

    /** content[i] fills field ^FN(i + 1). */
    private static Map<Integer, String> toFieldMap(String[] content) {
        Map<Integer, String> vars = new LinkedHashMap<Integer, String>();
        for (int i = 0; i < content.length; i++) {
            vars.put(i + 1, content[i]);
        }
        return vars;
    }

    private static String storedFormat(String formatName, Map<Integer, String> vars) {
        StringBuilder zpl = new StringBuilder("^XA^XF").append(formatName).append("^FS");
        for (Map.Entry<Integer, String> var : vars.entrySet()) {
            zpl.append("^FN").append(var.getKey()).append("^FD").append(var.getValue()).append("^FS");
        }
        return zpl.append("^XZ").toString();
    }

    @Override
    public void sendCommand(String command) throws ConnectionException {
        connection.write(command.getBytes());
    }

    @Override
    public void sendCommand(String command, String charsetName) throws ConnectionException, UnsupportedEncodingException {
        connection.write(command.getBytes(charsetName));
    }

    @Override
    public void sendFileContents(String fileName) throws ConnectionException {
        try (InputStream in = new FileInputStream(fileName)) {
            connection.write(in);
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public void sendFileContents(String fileName, ProgressMonitor monitor) throws ConnectionException {
        // The monitor is never called, unlike the SDK, which reports the sending progress to it;
        // the file goes out in a single write.
        sendFileContents(fileName);
    }

    @Override
    public FieldDescriptionData[] getVariableFields(String formatName) {
        // This always throws, unlike the SDK, which reads the stored format from the printer and
        // returns the descriptions of its ^FN fields.
        throw new UnsupportedOperationException("Printer SDK stand-in: reading the variable fields of a stored format is not supported");
    }

    @Override
    public String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException {
        return retrieveFileNames(null);
    }

    /** Lists the files of file.dir ("* E:NAME.EXT  size" lines), keeping those with one of the extensions (all when null). */
    @Override
    public String[] retrieveFileNames(String[] extensions) throws ConnectionException, ZebraIllegalArgumentException {
        List<String> names = new ArrayList<String>();
        for (String line : SGD.GET("file.dir", connection).split("[\r\n]+")) {
            line = line.trim();
            if (line.startsWith("*")) {
                String name = line.substring(1).trim().split("\\s+")[0];
                if (extensions == null || hasExtension(name, extensions)) {
                    names.add(name);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    private static boolean hasExtension(String name, String[] extensions) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.US);
        for (String e : extensions) {
            if (e.toUpperCase(Locale.US).equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
