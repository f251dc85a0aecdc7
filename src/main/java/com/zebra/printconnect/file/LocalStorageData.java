package com.zebra.printconnect.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zebra.printconnect.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Single shared store for local files. Path, error code and the cached recursive list are static,
 * so every instance sees the same values.
 */
public class LocalStorageData implements StorageDataInterface {

    public static final String BASE_FOLDER_DISPLAY_PATH_PREF_NAME = "local_display_path";
    public static final String BASE_FOLDER_STORAGE_LOCATION_PREF_NAME = "local_storage_location";

    private static String currentPath;
    private static int errorCode = 0;

    static ArrayList<FileInformationItem> recursiveFileList;

    private static LocalStorageData instance;

    /**
     * Created lazily on first call. There is no locking; this is harmless for state because all
     * fields are static.
     */
    public static LocalStorageData getInstance() {
        if (instance == null) instance = new LocalStorageData();
        return instance;
    }

    protected LocalStorageData() {
    }

    @Override
    public List<FileInformationItem> populateFileList(Context context, FileChooser fileChooser, String displayPath) {
        File directoryListing = new File(displayPath);
        // listFiles returns null when the path is not a readable directory. In that case only the
        // parent entry, if any, is returned.
        File[] fileList = directoryListing.listFiles();
        List<FileInformationItem> dirs = new ArrayList<>();
        List<FileInformationItem> files = new ArrayList<>();

        if (fileList != null) {
            try {
                for (File file : fileList) {
                    if (file.isDirectory()) {
                        dirs.add(new FileInformationItem(file.getName(), file.getAbsolutePath(), null, "0", FileType.DIRECTORY, null, null, false));
                    } else {
                        files.add(new FileInformationItem(file.getName(), file.getAbsolutePath(), null, FileSetupHelper.getHumanReadableByteCount(file.length()), FileType.FILE, null, null, false));
                    }
                }
            } catch (Exception e) {
                // An exception ends the scan early, but entries collected so far are still sorted
                // and returned.
                Log.i("LOCAL_STORAGE_DATA", e.getLocalizedMessage());
            }
        }
        // Directories and files are sorted separately using FileInformationItem's own ordering.
        // Directories are then listed ahead of files.
        Collections.sort(dirs);
        Collections.sort(files);
        dirs.addAll(files);
        // At the filesystem root getParent is null, so no "up" entry is added. Otherwise the "up"
        // entry is always at index 0.
        if (directoryListing.getParent() != null) {
            //Add parent directory entry if we're not at the top of the tree
            dirs.add(0, new FileInformationItem(context.getString(R.string.parent_directory), directoryListing.getParent(), null, "0", FileType.DIRECTORY_UP, null, null, false));
        }
        return dirs;
    }


    /**
     * Throws for a null path or a non-directory path. An empty directory gives an empty list, not
     * an exception.
     */
    public ArrayList<Object> buildRecursiveFileList(Context context, String baseFolder) throws Exception {
        // Create an array to hold the files we find
        ArrayList<Object> files = new ArrayList<>();
        // Create a new file transport object using the Base Folder path
        File file = null;
        if (baseFolder != null) {
            file = new File(baseFolder);
        }
        // Verify the object is not null and is a directory
        if ((null != file) && (file.isDirectory())) {
            // Add the files found at this folder to the array and recursively
            // traverse the file structure
            addFilesRecursive(file.listFiles(), files);
        } else {
            throw new Exception("Invalid path specified");
        }
        return files;
    }

    @Override
    public ArrayList<FileInformationItem> convertToFileInformationItemArray(Context context, ArrayList<Object> list) {
        ArrayList<FileInformationItem> recursiveFiles = new ArrayList<>();
        for (Object o : list) {
            // Every element must be a FileInformationItem, as addFilesRecursive produces. Any
            // other type throws ClassCastException.
            recursiveFiles.add((FileInformationItem) o);
        }
        return recursiveFiles;
    }

    /**
     * Recursive check through folder structure
     *
     * @param listFile an array of File objects which may be null
     * @param files an arraylist to hold the results
     */
    private static void addFilesRecursive( File[] listFile, ArrayList<Object> files ) {
        // Limit the File List to a maximum of 3000 entries
        final int MAX_FILE_LIST_SIZE = 3000;
        if (null != listFile) {
            // The 3000-entry cap is checked before scanning a directory. Once it is reached,
            // deeper calls return at once.
            if ((listFile.length != 0) && (files.size() < MAX_FILE_LIST_SIZE)) {
                // Traverse through the entries and add to the arraylist
                for (File aListFile : listFile) {
                    // Check for a directory or a file
                    if (aListFile.isFile()) {
                        // Create a File item to add to the list
                        FileInformationItem item = new FileInformationItem(aListFile.getName(), aListFile.getAbsolutePath(), null, FileSetupHelper.getHumanReadableByteCount(aListFile.length()), FileType.FILE, null, null, false);
                        // Do a final check on the length
                        if (MAX_FILE_LIST_SIZE > files.size()) {
                            // Depth-first: files are added in listFiles order, and subdirectories
                            // are scanned at the point they occur.
                            files.add(item);
                        } else {
                            // Hit the maximum number of files
                            break;
                        }
                    } else {
                        // Entries that are neither file nor directory are skipped.
                        if (aListFile.isDirectory()) {
                            // Recurse the folder hierarchy
                            addFilesRecursive(aListFile.listFiles(), files);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getDefaultStorageLocation(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to a string resource when the preference is unset.
        currentPath = prefs.getString(BASE_FOLDER_STORAGE_LOCATION_PREF_NAME, context.getResources().getString(R.string.local_storage_default_value));
        File f = null;
        if (currentPath != null) {
            f = new File(currentPath);
        }
        // A missing path falls back to the public Downloads folder. The fallback is kept only in
        // currentPath and is not saved to preferences.
        if (f == null || !f.exists()) {
            currentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        return currentPath;
    }

    @Override
    public String getDefaultDirectoryDisplayPath(Context context) {
        // For local storage, the display path is the storage path itself.
        return getDefaultStorageLocation(context);
    }

    @Override
    public String getBaseFolderStorageLocationPrefName() {
        return BASE_FOLDER_STORAGE_LOCATION_PREF_NAME;
    }

    @Override
    public String getBaseFolderDisplayPathPrefName() {
        return BASE_FOLDER_DISPLAY_PATH_PREF_NAME;
    }

    @Override
    public ArrayList<FileInformationItem> getRecursiveFileList() {
        // Null until setRecursiveFileList is first called.
        return recursiveFileList;
    }

    @Override
    public void setRecursiveFileList(ArrayList<FileInformationItem> passedList) {
        recursiveFileList = passedList;
    }

    @Override
    public void setErrorCode(int code) {
        errorCode = code;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }


}
