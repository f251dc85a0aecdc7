package com.zebra.printconnect.file.zebraexamples;

import android.content.Context;
import android.content.res.AssetManager;

import com.zebra.printconnect.file.FileSetupHelper;
import com.zebra.printconnect.file.TemplateHandlerInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Serves template bytes from the app's bundled ZebraExamples assets, not from device or cloud
 * storage.
 */
public class ZebraExamplesTemplateHandler implements TemplateHandlerInterface {

    /**
     * Read a template from the ZebraExamples asset folder. Only the file name of the given path is used;
     * if no asset matches the exact case, a case-insensitive match is tried.
     *
     * @param context - Context from calling activity
     * @param filePath   - path of the file to be fetched from asset storage
     * @return - byte array of data read from file
     * @throws IOException
     */
    @Override
    public byte[] getTemplateByteArray(Context context, String filePath) throws IOException {
        // Extract the file name from filePath
        String fileName = FileSetupHelper.extractFileNameFromPath(filePath);

        InputStream is = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        AssetManager am = context.getAssets();
        try {
            // Exact case first...
            is = am.open(ZebraStorageData.ZEBRA_EXAMPLES_PATH + fileName);
        } catch (IOException ioex1) {
            // Did not work, let's try case-insensitive...
            String foundFile = null;
            // Only the top level of the asset folder is searched. If several names match ignoring
            // case, the last one listed wins. If none match, foundFile stays null, the open below
            // fails and the file is reported as not found.
            for (String assetName : am.list("ZebraExamples")) {
                // Locale.US keeps the lowercasing the same whatever the device locale is.
                if (assetName.toLowerCase(Locale.US).equals(fileName.toLowerCase(Locale.US)))
                    foundFile = assetName;
            }
            try {
                is = am.open(ZebraStorageData.ZEBRA_EXAMPLES_PATH + foundFile);
            } catch (IOException ioex2) {
                throw new IOException(String.format("File %s not found", fileName));
            }
        }

        if (is == null)
            throw new IOException(String.format("File %s not found", fileName));

        // Read binary data...
        int byteRead = is.read();
        // Reads one byte at a time until read() returns -1 at end of stream.
        while (byteRead != -1) {
            os.write(byteRead);
            byteRead = is.read();
        }
        is.close();
        return os.toByteArray();
    }
}
