/*
 * Abstracts a file storage backend. It supplies preference key names, default locations and
 * single-directory listings. It builds recursive listings as raw objects that
 * convertToFileInformationItemArray turns into FileInformationItem. It also holds the last
 * recursive list and an integer error code that callers set and read.
 */
package com.zebra.printconnect.file;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public interface StorageDataInterface extends Serializable {

    String getBaseFolderStorageLocationPrefName();

    String getBaseFolderDisplayPathPrefName();

    String getDefaultStorageLocation(Context context);

    String getDefaultDirectoryDisplayPath(Context context);

    List<FileInformationItem> populateFileList(Context context, FileChooser fileChooser, String pathToList);



    ArrayList<FileInformationItem> getRecursiveFileList();

    void setRecursiveFileList(ArrayList<FileInformationItem> recursiveFileList);

    void setErrorCode(int errorCode);

    int getErrorCode();

    ArrayList<Object> buildRecursiveFileList(Context context, String baseFolder) throws Exception;

    ArrayList<FileInformationItem> convertToFileInformationItemArray(Context context, ArrayList<Object> list);

}
