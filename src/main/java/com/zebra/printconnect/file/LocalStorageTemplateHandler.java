/*
 * Resolves a template name or path to a file on the device and returns its bytes. A path that
 * exists is read directly. Otherwise the recursive file list held by the LocalStorageData
 * singleton is searched, and it is fetched through FileSetupHelper first if it is null or empty.
 * The first entry whose name matches case-insensitively and whose full path ends with the
 * requested name is used. If no file exists after that, an IOException is thrown.
 */
package com.zebra.printconnect.file;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Helper class to load templates from local storage
 */
public class LocalStorageTemplateHandler implements TemplateHandlerInterface {
    public LocalStorageTemplateHandler() {
    }

    /**
     * Get the ByteStream for a given Template Name
     * @param templateName path or name of the template
     * @return the contents of the template file
     */
    @Override
    public byte[] getTemplateByteArray(Context context, String templateName) throws IOException {
        String fileName = FileSetupHelper.extractFileNameFromPath(templateName);
        String lcFileName = fileName.toLowerCase(Locale.US);
        String filePath = templateName;

        // Only a path that does not exist on disk triggers the list search, so a valid absolute
        // path skips the list entirely.
        File file = new File(filePath);
        if (!file.exists()) {
            List<FileInformationItem> items = LocalStorageData.getInstance().getRecursiveFileList();
            if ((items == null) || items.size() == 0) {
                items = FileSetupHelper.getRecursiveFileRetrievalTaskResult(context, LocalStorageData.getInstance());
            }
            for (FileInformationItem item : items) {
                // The candidate path is the display path and the name joined with no separator;
                // for example "/sdcard/labels/" plus "Ship.ZPL" matches a request for
                // "labels/ship.zpl" because both checks compare lowercase text.
                String trialItemPath = item.getDisplayPath() + item.getName();
                String lcTrialItemPath = trialItemPath.toLowerCase(Locale.US);
                if (lcFileName.equals(item.getName().toLowerCase(Locale.US)) &&
                        lcTrialItemPath.endsWith(templateName.toLowerCase(Locale.US))) {
                    filePath = trialItemPath;
                    break;
                }
            }
        }

        // If nothing matched, filePath is still the original name, so the exception below reports
        // what was asked for.
        file = new File(filePath);
        if (!file.exists()) {
            throw new IOException(String.format("File %s not found", filePath));
        }

        ByteArrayOutputStream templateByteStream = new ByteArrayOutputStream();
        FileInputStream fis = new FileInputStream(filePath);
        // Copies the stream one byte per read() call until it returns -1 at end of file.
        int b = fis.read();
        while (b != -1) {
            templateByteStream.write(b);
            b = fis.read();
        }
        fis.close();
        return templateByteStream.toByteArray();
    }
}
