package com.zebra.printconnect.file.zebraexamples;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zebra.printconnect.R;
import com.zebra.printconnect.cloud.CloudAccountHelper;
import com.zebra.printconnect.file.FileChooser;
import com.zebra.printconnect.file.FileInformationItem;
import com.zebra.printconnect.file.FileSetupHelper;
import com.zebra.printconnect.file.FileType;
import com.zebra.printconnect.file.StorageDataInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ZebraExamples Storage location implementation for FileChooser Activity
 */
public class ZebraStorageData implements StorageDataInterface {
    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * obtain it.
     */
    private static ZebraStorageData instance;

    private static final String TAG = "ZEBRA_STORAGE_DATA";

    /**
     * Static, so the stored list and error code are shared by every caller and last as long as the
     * process. The list is null until setRecursiveFileList is called.
     */
    static ArrayList<FileInformationItem> recursiveFileList;
    private static int errorCode = 0;

    /**
     * The trailing slash is needed because file names are appended directly to it. The folder
     * constant below has no slash because it is passed to AssetManager.list as a folder name.
     */
    public static final String ZEBRA_EXAMPLES_PATH = "ZebraExamples/";
    private static final String ZEBRA_EXAMPLES_ASSET_FOLDER = "ZebraExamples";

    /**
     * Keys into the default SharedPreferences; ensureZebraExamplePreferencesSet fills them in when
     * missing.
     */
    public static final String BASE_FOLDER_STORAGE_LOCATION_PREF_NAME = "zebra_storage_location";
    public static final String BASE_FOLDER_DISPLAY_PATH_PREF_NAME = "zebra_display_path";

    /**
     * Return an instance of this ZebraStorageData object
     *
     * @return - ZebraStorageData singleton instance
     */
    public static ZebraStorageData getInstance() {
        if (instance == null) {
            instance = new ZebraStorageData();
        }
        return instance;
    }

    // Hide the constructor
    private ZebraStorageData() {
    }

    /**
     * Populate the top-level FileList
     *
     * Implementation of FileChooser Activity
     *
     * FileInformationItem for the top-level ZebraExamples directory.
     * @param context - Context from calling context
     * @param fileChooser - Instance of FileChooser which called this method
     * @param rootPath - Root file list to be used when populating the list view
     *
     * @return - populated List of FileInformationItem objects
     */
    @Override
    public List<FileInformationItem> populateFileList(Context context, FileChooser fileChooser, String rootPath) {
        // fileChooser and rootPath are ignored because the examples are one fixed, flat asset
        // folder.
        return getExamplesList(context);
    }

    /**
     * Build a list of FileNameInformation objects.  However, the ZebraExamples list is generated
     * from a list of files in Assets, so it is not actually recursive, only one level.
     *
     * Implementation of FileChooser Activity
     * 
     * param rootPath This parameter will be ignored in this implementation
     * @return ArrayList of FileNameInformation items, built from the elements returned by getExamplesList()
     */
    @Override
    public ArrayList<Object> buildRecursiveFileList(Context context, @SuppressWarnings("unused") String rootPath) throws Exception {
        // Convert the list of FileInformationItems into a generic ArrayList of Objects.
        List<FileInformationItem> items = getExamplesList(context);
        // Copies into a new ArrayList<Object> to match the interface; the entries are the same
        // FileInformationItem objects.
        return new ArrayList<>(Arrays.asList(items.toArray()));
    }

    /**
     * Convert Object Array to a FileInformationItem Array List
     *
     * Implementation of FileChooser Activity
     *
     * @param recursiveFileList - Array of Objects containing files information
     *
     * @return - Converted ArrayList of FileInformationItem Objects
     */
    @Override
    public ArrayList<FileInformationItem> convertToFileInformationItemArray(Context context, ArrayList<Object> recursiveFileList) {
        // Convert the ArrayList of Objects to a ArrayList of FileInformationItems

        ArrayList<FileInformationItem> fileInformationItems = new ArrayList<>();

        // Every entry must be a FileInformationItem, or the cast throws ClassCastException. Empty
        // input gives an empty list.
        for(Object entryAsObject : recursiveFileList) {
            fileInformationItems.add((FileInformationItem)entryAsObject);
        }

        return fileInformationItems;
    }

    /**
     * Return a List of Examples
     *
     * @return A list of FileInformationItem items, populated from the examples stored in the ZebraExamples assets directory
     */
    private ArrayList<FileInformationItem> getExamplesList(Context context) {
        ArrayList<FileInformationItem> items = new ArrayList<>();

        // Create a AssetManager instance
        AssetManager am = context.getAssets();
        try {
            // Get a list of files in ZebraExamples Assets directory
            String[] filelist = am.list(ZEBRA_EXAMPLES_ASSET_FOLDER);

            // list() returns names only and subfolders are not descended. Each entry is tagged as
            // a plain FILE of the ZEBRA account type with id "0".
            for(String file : filelist) {
                String entryDisplayPath = context.getString(R.string.zebra_storage_path_title);
                // The descriptor is opened only to get the byte length for the size text.
                AssetFileDescriptor afd = am.openFd(ZEBRA_EXAMPLES_PATH + file);
                String entryFileSize = FileSetupHelper.getHumanReadableByteCount(afd.getLength());
                afd.close();

                items.add(new FileInformationItem(file, null, entryDisplayPath, entryFileSize, FileType.FILE, CloudAccountHelper.CloudAccountType.ZEBRA, "0", false));
            }
        } catch (IOException e) {
            // One file that cannot be opened ends the whole loop. The items gathered so far are
            // still returned, so the list may be partial or empty.
            Log.e(TAG, e.getLocalizedMessage());
        }

        return items;
    }

    /**
     * Get default storage location
     *
     * Display path must match storage path for ZebraExamples items
     *
     * @return - Default storage location path for ZebraExamples objects
     *
     */
    @Override
    public String getDefaultStorageLocation(Context context) {
        // Returns the same string as getDefaultDirectoryDisplayPath; the two must stay equal for
        // ZebraExamples items.
        return context.getString(R.string.zebra_storage_path_title);
    }

    /**
     * getDefaultDisplayPath
     *
     * Display path must match storage path for ZebraExamples items
     *
     * @return - Default storage location path for ZebraExamples objects
     *
     * @param context
     */
    @Override
    public String getDefaultDirectoryDisplayPath(Context context) {
        return context.getString(R.string.zebra_storage_path_title);
    }

    /**
     * Get base folder storage location preferences name
     *
     * @return - ZebraExamples preferences name for storing based folder
     *
     */
    @Override
    public String getBaseFolderStorageLocationPrefName() {
        return BASE_FOLDER_STORAGE_LOCATION_PREF_NAME;
    }

    /**
     * Get base folder display name preferences name
     *
     * @return - ZebraExamples preferences name for storing display path
     *
     */
    @Override
    public String getBaseFolderDisplayPathPrefName() {
        return BASE_FOLDER_DISPLAY_PATH_PREF_NAME;
    }

    /**
     * Fetch ZebraExamples recursive file list
     *
     * --Examples are a simple list, not a recursive list--
     *
     * @return - Zebra-ZebraExamples recursive file list (null if not built yet)
     */
    @Override
    public ArrayList<FileInformationItem> getRecursiveFileList() {
        return recursiveFileList;
    }

    /**
     * Set ZebraExamples recursive file list
     *
     * --Examples are a simple list, not a recursive list--
     * @param recursiveFileList - File list to be stored
     */
    @Override
    public void setRecursiveFileList(ArrayList<FileInformationItem> recursiveFileList) {
        ZebraStorageData.recursiveFileList = recursiveFileList;
    }

    /**
     * Set the errorCode value
     *
     * @param errorCode - Error code to be presented by the calling Activity
     */
    @Override
    public void setErrorCode(int errorCode) {
        ZebraStorageData.errorCode = errorCode;
    }

    /**
     * Retrieve the errorCode value
     *
     * @return - Error code to be presented by the calling Activity
     */
    @Override
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Assure that shared Preferences exist to set the location to store Zebra Template files
     */
    public static void ensureZebraExamplePreferencesSet(Activity activity) {

        // This location is static for ZebraExamples, but we'll use the Preferences anyway and populate if missing
        ZebraStorageData instance = ZebraStorageData.getInstance();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A null default marks a key that has never been written.
        String zebraExamplesBaseFolderStorageLocation = prefs.getString(instance.getBaseFolderStorageLocationPrefName(), null);
        String zebraExamplesBaseFolderDisplayPath = prefs.getString(instance.getBaseFolderDisplayPathPrefName(), null);

        // If either key is missing, both are written with the defaults, replacing any value the
        // other key had.
        if((zebraExamplesBaseFolderStorageLocation == null) ||
                (zebraExamplesBaseFolderDisplayPath == null)) {
            // Write location and zebra path into preferences
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(instance.getBaseFolderStorageLocationPrefName(), instance.getDefaultStorageLocation(activity));
            editor.putString(instance.getBaseFolderDisplayPathPrefName(), instance.getDefaultDirectoryDisplayPath(activity));
            // commit() writes synchronously, so the values are stored before this method returns.
            editor.commit();
        }
    }
}
