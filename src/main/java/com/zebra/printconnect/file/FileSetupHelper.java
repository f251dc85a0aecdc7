package com.zebra.printconnect.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zebra.printconnect.NetworkHelper;
import com.zebra.printconnect.R;
import com.zebra.printconnect.cloud.CloudAccountHelper;
import com.zebra.printconnect.cloud.CloudStorageDataInterface;
import com.zebra.printconnect.cloud.CloudStorageException;
import com.zebra.printconnect.cloud.CloudStorageHashDbHelper;
import com.zebra.printconnect.cloud.CloudStorageTemplateHandler;
import com.zebra.printconnect.cloud.CloudStorageTemplateHelperInterface;
import com.zebra.printconnect.cloud.box.BoxStorageData;
import com.zebra.printconnect.cloud.box.BoxStorageTemplateHelper;
import com.zebra.printconnect.cloud.dropbox.DropboxStorageData;
import com.zebra.printconnect.cloud.dropbox.DropboxStorageTemplateHelper;
import com.zebra.printconnect.file.zebraexamples.ZebraExamplesTemplateHandler;
import com.zebra.printconnect.file.zebraexamples.ZebraStorageData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * FileSetupHelper is a utility class that configures various utilities needed for file retrieval
 * based on the app's storage type selection.
 */
public class FileSetupHelper {

    private static final String TAG = "FILE_SETUP_HELPER";

    /**
     * Obtains connectivity information and storage type information to gauge whether files are
     * accessible.
     *
     * @param context A reference to the objects context.
     * @return True if this app can communicate with the interface required to obtain the files.
     */
    public static boolean areFilesAccessible(Context context) {
        StorageDataInterface selectedStorageTypeDataInterface =
                FileSetupHelper.getSelectedStorageTypeDataInterface(context);

        // Non-cloud storage, or no storage selected, counts as accessible regardless of network;
        // cloud storage needs a connection.
        return !(selectedStorageTypeDataInterface instanceof CloudStorageDataInterface) ||
                NetworkHelper.isNetworkConnected(context);
    }

    /**
     * Obtains the corresponding storage type interface based on the activity's context and the
     * cached preference of the chosen storage type.
     *
     * @param context A reference to the objects context.
     * @return Storage file retriever based on the chosen storage file preferences of the app.
     */
    public static StorageDataInterface getSelectedStorageTypeDataInterface(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored selection is matched against the current string resources; no selection or no
        // match returns null, and callers must handle that.
        final String storageTypeSelection = prefs.getString("storage_type_selection", null);

        StorageDataInterface storageDataInterface = null;

        if (storageTypeSelection != null) {
            if (storageTypeSelection.equals(
                    context.getString(R.string.zebra_storage_selection_title))) {
                storageDataInterface = ZebraStorageData.getInstance();
            } else if (storageTypeSelection.equals(
                    context.getString(R.string.local_storage_selection_title))) {
                storageDataInterface = LocalStorageData.getInstance();
            } else if (storageTypeSelection.equals(
                    context.getString(R.string.dropbox_storage_selection_title))) {
                storageDataInterface = DropboxStorageData.getInstance();
            } else if (storageTypeSelection.equals(
                    context.getString(R.string.box_storage_selection_title))) {
                storageDataInterface = BoxStorageData.getInstance();
            }
        }

        return storageDataInterface;
    }

    /**
     * Converts an integer from a file's byte size to human readable information appending the byte
     * prefix (e.g. k, M, etc.) to the number.
     *
     * @param bytes The size of the file in bytes.
     * @return A string including the converted number from the byte size and the prefix appended.
     */
    public static String getHumanReadableByteCount(long bytes) {
        int byteFactor = 1024;
        String humanReadableByteCount;
        // Values under 1024, including 0 and negatives, print as plain bytes; this also keeps exp
        // from being 0, which would index the prefix string at -1.
        if (bytes < byteFactor) {
            humanReadableByteCount = bytes + " B";
        }
        else {
            // exp is the whole number of 1024 steps in bytes and picks the prefix. Example:
            // 5000000 gives exp 2, 5000000 / 1048576 = 4.77, shown as "4.8 MB". The largest long
            // gives exp 6, the last prefix 'E'.
            final int exp = (int) (Math.log(bytes) / Math.log(byteFactor));
            final char pre = ("kMGTPE").charAt(exp - 1);
            // Locale.US keeps the decimal separator a dot on every device.
            humanReadableByteCount = String.format(
                    Locale.US,
                    "%.1f %sB",
                    bytes / Math.pow(byteFactor, exp),
                    pre
            );
        }

        return humanReadableByteCount;
    }

    /** Builds the display path from a folder path
     * <p>
     * For a DIRECTORY_UP entry the path itself, ending with a single '/', is the display path.
     * For any other entry the display path is the folder which contains the entry, ending with '/'.
     * <p>
     * This is necessary primarily due to the DIRECTORY_UP type where the entry that is clicked to go up from the current
     * location does not contain the path to the folder that will be reached if the user selects that folder.  The Path of this item will
     * be the path to the folder itself.
     *
     * @param path String for the folder path to turn into a display path
     * @param fileType type of the file/folder that the path represents
     * @return path as display path
     */
    public static String buildDisplayPath(String path, FileType fileType) {
        String displayPath = path;

        // A single trailing '/' is dropped first so folders and files are handled alike; the
        // length check keeps the root "/" intact.
        if (displayPath.endsWith("/") && displayPath.length() > 1) {
            displayPath = displayPath.substring(0, displayPath.length() - 1);
        }

        // DIRECTORY_UP keeps its own folder. Example: "/docs/" gives "/docs/" and "/" stays "/".
        if (fileType == FileType.DIRECTORY_UP) {
            if (!displayPath.equals("/")) {
                displayPath += "/";
            }
        } else {
            // Non-DIRECTORY_UP entries keep everything up to and including the last '/'. Examples:
            // "/docs/a.zpl" and "/docs/sub/" both give "/docs/"; a path with no '/' gives "".
            displayPath = displayPath.substring(0, displayPath.lastIndexOf("/") + 1);
        }

        return displayPath;
    }

    /**
     * Calls the getRecursiveFileList function to return the list of file information data objects.
     *
     * @param context A reference to the objects context.
     * @return the file information data objects obtained from getRecursiveFileList()
     */
    public static ArrayList<FileInformationItem> getFileInformationItems(Context context) {
        StorageDataInterface storageDataInterface =
                FileSetupHelper.getSelectedStorageTypeDataInterface(context);

        ArrayList<FileInformationItem> fileInformationItems = new ArrayList<FileInformationItem>();
        if (storageDataInterface != null) {
            // A null list from the storage type becomes empty, so callers never receive null here.
            fileInformationItems = storageDataInterface.getRecursiveFileList();
            if (fileInformationItems == null) {
                // Fall back to an empty list.
                fileInformationItems = new ArrayList<FileInformationItem>();
            }
        }

        return fileInformationItems;
    }

    /**
     * Extracts the file name from a path pointing towards that file in a storage directory.
     *
     * @param templateNameQuery The path pointing towards a template on a storage type's directory.
     * @return The file name of a template based on the path.
     */
    public static String extractFileNameFromPath(String templateNameQuery) {
        String extractedName = templateNameQuery;

        // Only the text after the last '/' is kept. Example: "a/b/c.zpl" gives "c.zpl"; a trailing
        // '/' gives ""; null comes back as null.
        if (templateNameQuery != null && templateNameQuery.contains("/")) {
            int lastSlashIndex = templateNameQuery.lastIndexOf("/");
            extractedName = templateNameQuery.substring(lastSlashIndex + 1);
        }

        return extractedName;
    }

    /**
     * Returns a byte array associated with the template name query path depending on the type of
     * storage type source in use.
     *
     * @param context A reference to the objects context.
     * @param templateNameQuery The query of the template file name that needs to be printed via the
     *                          storage type associated with the file's location.
     * @return Byte array representation of the template file found in the storage type source.
     */
    public static byte[] getTemplateByteArray(Context context, String templateNameQuery)
            throws CloudStorageException, IOException {
        byte[] templateByteArray = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String storageTypeSelection = prefs.getString("storage_type_selection", null);

        TemplateHandlerInterface templateHandlerInterface = null;

        if (storageTypeSelection != null) {
            if (storageTypeSelection.equals(
                    context.getString(R.string.zebra_storage_selection_title))) {
                templateHandlerInterface = new ZebraExamplesTemplateHandler();
            } else if (storageTypeSelection.equals(
                    context.getString(R.string.local_storage_selection_title))) {
                templateHandlerInterface = new LocalStorageTemplateHandler();
            } else if (storageTypeSelection.equals(
                    context.getString(R.string.dropbox_storage_selection_title))) {
                templateHandlerInterface =
                        new CloudStorageTemplateHandler(new DropboxStorageTemplateHelper());
            } else if (storageTypeSelection.equals(
                    context.getString(R.string.box_storage_selection_title))) {
                templateHandlerInterface =
                        new CloudStorageTemplateHandler(new BoxStorageTemplateHelper());
            }
        }

        if (templateHandlerInterface != null && templateNameQuery != null) {
            templateByteArray = templateHandlerInterface.getTemplateByteArray(context,
                    templateNameQuery);
        } else if (templateNameQuery == null) {
            // Throw an exception to provide feedback to the user that the specified file is invalid
            throw new IOException("File not found");
        }

        return templateByteArray;
    }

    /**
     * Retrieves a list of file information items by running the recursive file retrieval task and
     * waiting for its result.
     *
     * @param context A reference to the objects context.
     * @param storageDataInterface The storage type data interface associated with the file
     *                             information items source.
     * @return RecursiveFileRetrievalTask execution's thread results, or null if it failed.
     */
    @Nullable
    public static List<FileInformationItem> getRecursiveFileRetrievalTaskResult(Context context,
                                                                    StorageDataInterface storageDataInterface) {
        List<FileInformationItem> fileInformationItems = null;
        try {
            // get() blocks the calling thread until the task's result is available. Interruption
            // or failure is logged and null returned.
            fileInformationItems = new RecursiveFileRetrievalTask(context, storageDataInterface,
                    null).execute().get();
        } catch (InterruptedException e) {
            Log.e(TAG, "Retrieving recursive file list interrupted");
        } catch (ExecutionException e) {
            Log.e(TAG, "Retrieving recursive file list execution failed");
        }

        return fileInformationItems;
    }

    /**
     * Returns a list of FileInformationItems from the selected cloud storage type's cached files.
     * They are marked as unsynced.
     *
     * @param context A reference to the objects context.
     * @return A list of all file information items found in the cache of a storage interface source.
     */
    public static ArrayList<FileInformationItem> retrieveCachedFileList(Context context) {
        StorageDataInterface storageDataInterface =
                FileSetupHelper.getSelectedStorageTypeDataInterface(context);

        ArrayList<FileInformationItem> cachedFileInformationItems =
                new ArrayList<FileInformationItem>();

        // Only Dropbox and Box have a cache here; any other storage type returns an empty list.
        if (storageDataInterface instanceof CloudStorageDataInterface) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final String storageTypeSelection = prefs.getString("storage_type_selection", null);

            CloudStorageTemplateHelperInterface cloudStorageTemplateHelperInterface = null;
            String internalStorageDir = null;
            CloudAccountHelper.CloudAccountType cloudAccountType = null;

            if (storageTypeSelection != null) {
                if (storageTypeSelection.equals(
                        context.getString(R.string.dropbox_storage_selection_title))) {

                    cloudStorageTemplateHelperInterface = new DropboxStorageTemplateHelper();
                    internalStorageDir = "dropbox";
                    cloudAccountType = CloudAccountHelper.CloudAccountType.DROPBOX;
                } else if (storageTypeSelection.equals(
                        context.getString(R.string.box_storage_selection_title))) {

                    cloudStorageTemplateHelperInterface = new BoxStorageTemplateHelper();
                    internalStorageDir = "box";
                    cloudAccountType = CloudAccountHelper.CloudAccountType.BOX;
                }
            }

            if (cloudStorageTemplateHelperInterface != null) {
                CloudStorageHashDbHelper cloudStorageHashDb = new CloudStorageHashDbHelper(context);
                SQLiteDatabase db = cloudStorageHashDb.getReadableDatabase();

                String[] projection = {
                        "fileName",
                        "storageLocation",
                        "storageLocationHash",
                        "hash",
                };

                String selection = "internalStorageDir=?";
                // Only rows recorded for this cloud type's internal directory are read.
                String[] selectionArgs = {cloudStorageTemplateHelperInterface.getInternalStorageDirName()};

                Cursor cursor = db.query(
                        "fileHashEntry",        // The table to query
                        projection,             // The columns to return
                        selection,              // The columns for the WHERE clause
                        selectionArgs,          // The values for the WHERE clause
                        null,                   // don't group the rows
                        null,                   // don't filter by row groups
                        null               // The sort order
                );

                while(cursor.moveToNext()) {
                    String fileName = cursor.getString(
                            cursor.getColumnIndexOrThrow("fileName"));
                    String storageLocation = cursor.getString(
                            cursor.getColumnIndexOrThrow("storageLocation"));
                    String storageLocationHash = cursor.getString(
                            cursor.getColumnIndexOrThrow("storageLocationHash"));
                    String hash = cursor.getString(
                            cursor.getColumnIndexOrThrow("hash"));

                    // The size shown comes from the locally cached file; File.length() is 0 if
                    // that file is missing.
                    File downloadFile = CloudAccountHelper.getAppDirFile(context,
                            storageLocationHash, internalStorageDir);

                    // Every cached entry is marked FILE_CLOUD_UNSYNCED, and its display path is
                    // derived from its storage location.
                    FileInformationItem newFileInformationItem =
                            new FileInformationItem(fileName,
                                    storageLocation,
                                    null,
                                    FileSetupHelper.getHumanReadableByteCount(downloadFile.length()),
                                    FileType.FILE_CLOUD_UNSYNCED,
                                    cloudAccountType,
                                    hash,
                                    false);
                    cachedFileInformationItems.add(newFileInformationItem);
                }

                // Cursor and database are closed only after every row has been read.
                cursor.close();
                db.close();

                // The storage interface is handed the cached list as its recursive file list,
                // replacing whatever it held.
                storageDataInterface.setRecursiveFileList(cachedFileInformationItems);
            }
        }

        return cachedFileInformationItems;
    }
}
