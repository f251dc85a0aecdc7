/*
 * Lists Box folders for the file chooser and builds the recursive file list for sync, reaching Box
 * through BoxApiFolder with the session from BoxHelper. The cached lists, current location and
 * error code are static fields, read and replaced through the singleton's getters and setters.
 * populateFileList returns any preloaded listing at once and starts CloudFileListTask.
 * buildCurrentDirFileList puts sorted directories above sorted files under an up entry, and
 * buildRecursiveFileList walks every subfolder. Each item records the Box id as its location and a
 * display path made of folder names.
 */
package com.zebra.printconnect.cloud.box;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.zebra.printconnect.R;
import com.zebra.printconnect.cloud.CloudAccountHelper;
import com.zebra.printconnect.cloud.CloudFileListTask;
import com.zebra.printconnect.cloud.CloudStorageDataInterface;
import com.zebra.printconnect.file.FileChooser;
import com.zebra.printconnect.file.FileInformationItem;
import com.zebra.printconnect.file.FileSetupHelper;
import com.zebra.printconnect.file.FileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton whose state is all static, as in DropboxStorageData. Box locations are item ids, so
 * every item carries a display path built from the folder names.
 */
public class BoxStorageData implements CloudStorageDataInterface {

    private static final String TAG = "BOX_STORAGE_DATA";
    public static final String BASE_FOLDER_STORAGE_LOCATION_PREF_NAME = "box_storage_location";
    public static final String BASE_FOLDER_DISPLAY_PATH_PREF_NAME = "box_display_path";
    /**
     * Box's id for the account's root folder. It is the default location, and display paths start
     * from it.
     */
    private static final String ROOT_FOLDER_ID = "0";
    private static String currentStorageLocation;
    private static BoxStorageData instance;
    private static ArrayList<FileInformationItem> recursiveFileList;
    private static List<FileInformationItem> currentDirFileList;
    private static Map<String, List<FileInformationItem>> preloadedSubdirFileList;
    private static int errorCode = 0;

    private BoxStorageData() {
    }

    /**
     * Created lazily on first call; since all state is static, the instance serves only as the
     * interface implementation.
     */
    public static BoxStorageData getInstance() {
        if (instance == null) {
            instance = new BoxStorageData();
        }
        return instance;
    }

    @Override
    public List<FileInformationItem> populateFileList(Context context, FileChooser fileChooser, String storageLocation) {
        // Recorded first, so getCurrentStorageLocation reflects this request even when no task is
        // started.
        currentStorageLocation = storageLocation;
        List<FileInformationItem> fileList;
        boolean isDataPreloaded;
        // A listing preloaded for this location is returned at once, and the task is told so
        // through isDataPreloaded; otherwise the caller gets an empty list.
        if (preloadedSubdirFileList != null && preloadedSubdirFileList.containsKey(currentStorageLocation)) {
            fileList = preloadedSubdirFileList.get(currentStorageLocation);
            isDataPreloaded = true;
        } else {
            fileList = new ArrayList<FileInformationItem>();
            isDataPreloaded = false;
        }

        // The task lists through the session, so it only starts when a user is linked.
        if (BoxHelper.getSession(context) != null) {
            new CloudFileListTask(context, this, fileChooser, isDataPreloaded).execute();
        }
        return fileList;
    }

    @Override
    public ArrayList<Object> buildRecursiveFileList(Context context, String baseFolder) throws BoxException {
        // Every request is a blocking send(), so this must run off the main thread. A BoxException
        // from any request ends the whole walk.
        BoxApiFolder folderApi = new BoxApiFolder(BoxHelper.getSession(context));
        ArrayList<Object> files = new ArrayList<Object>();
        // The base folder's own info gives the prefix for every file found. For example, a base
        // folder shipping under labels gives "/labels/shipping/".
        addFiles(context, folderApi, baseFolder, getDisplayPath(folderApi.getInfoRequest(baseFolder).send()), files);
        return files;
    }

    private static void addFiles(Context context, BoxApiFolder folderApi, String folderId, String displayPath, ArrayList<Object> files) throws BoxException {
        // Depth-first: each subfolder is walked fully before the next item, with its name appended
        // to the path, so "/labels/" plus folder "old" gives "/labels/old/". Items that are
        // neither folder nor file are skipped.
        for (BoxItem item : folderApi.getItemsRequest(folderId).send()) {
            if (item instanceof BoxFolder) {
                addFiles(context, folderApi, item.getId(), displayPath + item.getName() + "/", files);
            } else if (item instanceof BoxFile) {
                files.add(buildFileItem(context, (BoxFile) item, displayPath));
            }
        }
    }

    private static FileInformationItem buildFileItem(Context context, BoxFile file, String displayPath) {
        // The SHA-1 is the hash BoxStorageTemplateHelper stores for the file id after a download.
        FileType fileType = CloudAccountHelper.determineFileType(context, new BoxStorageTemplateHelper(), file.getId(), file.getSha1(), "box");
        // The location field holds the file id, not a path, and the byte size is turned into
        // readable text.
        return new FileInformationItem(file.getName(), file.getId(), displayPath, FileSetupHelper.getHumanReadableByteCount(file.getSize()), fileType, CloudAccountHelper.CloudAccountType.BOX, file.getSha1(), false);
    }

    /**
     * "/" for the root folder, else the folder names from the root down, e.g. "/labels/shipping/".
     */
    private static String getDisplayPath(BoxFolder folder) {
        StringBuilder displayPath = new StringBuilder("/");
        // The root gives just "/". For any other folder the path collection lists its ancestors,
        // root included, so the root is skipped by id and the folder's own name is appended last.
        if (!folder.getId().equals(ROOT_FOLDER_ID)) {
            for (BoxFolder ancestor : folder.getPathCollection()) {
                if (!ancestor.getId().equals(ROOT_FOLDER_ID)) {
                    displayPath.append(ancestor.getName()).append('/');
                }
            }
            displayPath.append(folder.getName()).append('/');
        }
        return displayPath.toString();
    }

    @Override
    public ArrayList<FileInformationItem> convertToFileInformationItemArray(Context context, ArrayList<Object> recursiveFileList) {
        ArrayList<FileInformationItem> fileInformationItems = new ArrayList<FileInformationItem>();
        // Each element must already be a FileInformationItem, as buildRecursiveFileList adds;
        // anything else throws ClassCastException.
        for (Object item : recursiveFileList) {
            fileInformationItems.add((FileInformationItem) item);
        }
        return fileInformationItems;
    }

    @Override
    public List<FileInformationItem> buildCurrentDirFileList(Context context, @NonNull Object apiHelper, String storageLocation) {
        // This local list, not the static field, is built and returned; the static field changes
        // only through setCurrentDirFileList.
        List<FileInformationItem> currentDirFileList = new ArrayList<FileInformationItem>();
        try {
            BoxApiFolder folderApi = new BoxApiFolder((BoxSession) apiHelper);
            BoxFolder folder = folderApi.getInfoRequest(storageLocation).send();
            String displayPath = getDisplayPath(folder);
            List<FileInformationItem> files = new ArrayList<FileInformationItem>();

            // Folders become DIRECTORY entries with size "0" and no hash. Files go to a separate
            // list, so the two groups sort apart.
            for (BoxItem item : folderApi.getItemsRequest(storageLocation).send()) {
                if (item instanceof BoxFolder) {
                    currentDirFileList.add(new FileInformationItem(item.getName(), item.getId(), displayPath, "0", FileType.DIRECTORY, CloudAccountHelper.CloudAccountType.BOX, null, false));
                } else if (item instanceof BoxFile) {
                    files.add(buildFileItem(context, (BoxFile) item, displayPath));
                }
            }

            // Sort directories and files separately, files below directories
            Collections.sort(currentDirFileList);
            Collections.sort(files);
            currentDirFileList.addAll(files);

            // The "up" entry leads to the parent, whose display path is this one without its last folder
            if (folder.getParent() != null) {
                currentDirFileList.add(0, new FileInformationItem(context.getString(R.string.parent_directory), folder.getParent().getId(), FileSetupHelper.buildDisplayPath(displayPath, FileType.DIRECTORY), "0", FileType.DIRECTORY_UP, CloudAccountHelper.CloudAccountType.BOX, null, false));
            }
        } catch (BoxException e) {
            Log.e(TAG, "Building Box file list failed");
        }
        return currentDirFileList;
    }

    @Override
    public String getDefaultStorageLocation(Context context) {
        // The root id, which matches the "/" default display path.
        return ROOT_FOLDER_ID;
    }

    @Override
    public String getDefaultDirectoryDisplayPath(Context context) {
        return "/";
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
    public BoxSession getApiHelper(Context context) {
        // Null when no Box user is linked; buildCurrentDirFileList casts what it is given to
        // BoxSession.
        return BoxHelper.getSession(context);
    }

    @Override
    public ArrayList<FileInformationItem> getRecursiveFileList() {
        return recursiveFileList;
    }

    @Override
    public void setRecursiveFileList(ArrayList<FileInformationItem> recursiveFileList) {
        // The setters replace the shared static lists for every holder of the singleton.
        BoxStorageData.recursiveFileList = recursiveFileList;
    }

    @Override
    public List<FileInformationItem> getCurrentDirFileList() {
        return currentDirFileList;
    }

    @Override
    public void setCurrentDirFileList(List<FileInformationItem> currentDirFileList) {
        BoxStorageData.currentDirFileList = currentDirFileList;
    }

    @Override
    public Map<String, List<FileInformationItem>> getPreloadedSubdirFileList() {
        return preloadedSubdirFileList;
    }

    @Override
    public void setPreloadedSubdirFileList(HashMap<String, List<FileInformationItem>> preloadedSubdirFileList) {
        BoxStorageData.preloadedSubdirFileList = preloadedSubdirFileList;
    }

    @Override
    public String getCurrentStorageLocation() {
        return currentStorageLocation;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public void setErrorCode(int errCode) {
        errorCode = errCode;
    }
}
