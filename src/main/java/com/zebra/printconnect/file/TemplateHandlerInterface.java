/*
 * Returns a named template's raw bytes, failing with either an I/O or a cloud storage error.
 */
package com.zebra.printconnect.file;

import android.content.Context;

import com.zebra.printconnect.cloud.CloudStorageException;

import java.io.IOException;

public interface TemplateHandlerInterface {
    byte[] getTemplateByteArray(Context context, String templateName) throws CloudStorageException, IOException;
}
