/*
 * Supplies Dropbox file listings to the file chooser and the sync code. All its state is static:
 * the singleton, the location last requested, the recursive list, the current directory list, a
 * map of preloaded subdirectory lists and an error code. populateFileList returns any preloaded
 * list for the location at once. When the session is linked, it also starts a CloudFileListTask.
 * buildCurrentDirFileList lists one folder. buildRecursiveFileList walks the delta feed for the
 * files under a folder, and convertToFileInformationItemArray turns those entries into items.
 */
package com.zebra.printconnect.cloud.dropbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DropboxStorageData implements CloudStorageDataInterface {
	
	private static final String TAG = "DROPBOX_STORAGE_DATA";
	/**
	 * DropboxFragment also removes this key when the account changes or is removed.
	 */
	public static final String BASE_FOLDER_STORAGE_LOCATION_PREF_NAME = "dropbox_storage_location";
	/**
	 * Holds the location last passed to populateFileList and is read through
	 * getCurrentStorageLocation.
	 */
	private static String currentStorageLocation;
	private static DropboxStorageData instance;
	private static ArrayList<FileInformationItem> recursiveFileList;
	private static List<FileInformationItem> currentDirFileList;
	/**
	 * Maps a storage location path to its list. It is null until setPreloadedSubdirFileList is
	 * called, and populateFileList checks for that.
	 */
	private static Map<String, List<FileInformationItem>> preloadedSubdirFileList;
	public static final String BASE_FOLDER_DISPLAY_PATH_PREF_NAME = "dropbox_display_path";
	private static int errorCode = 0;
	
	private DropboxStorageData() {
	}
	
	/**
	 * Created on the first call; every later call returns the same object.
	 */
	public static DropboxStorageData getInstance() {
		if (instance == null) {
			instance = new DropboxStorageData();
		}
		
		return instance;
	}
	
	@Override
	public List<FileInformationItem> populateFileList(Context context, FileChooser fileChooser, String storageLocation) {
		DropboxAPI<AndroidAuthSession> dbApi = DropboxHelper.getDbApi(context);
		
		// check if data for this location has been already preloaded
		currentStorageLocation = storageLocation;
		List<FileInformationItem> fileList;
		boolean isDataPreloaded;
		// Example: if "/Labels" is already in the map, its list is returned at once; otherwise the
		// caller gets a new empty list.
		if (preloadedSubdirFileList != null && preloadedSubdirFileList.containsKey(currentStorageLocation)) {
			fileList = preloadedSubdirFileList.get(currentStorageLocation);
			isDataPreloaded = true;
		} else {
			fileList = new ArrayList<FileInformationItem>();
			isDataPreloaded = false;
		}
		
		// Without an API or a linked session no task starts, and the caller gets only the list
		// chosen above.
		if (dbApi != null) {
			if (dbApi.getSession().isLinked()) {
				CloudFileListTask cloudFileListTask = new CloudFileListTask(context, this, fileChooser, isDataPreloaded);
				cloudFileListTask.execute();
			}
		}
		
		return fileList;
	}

	@Override
	public ArrayList<Object> buildRecursiveFileList(Context context, String storageLocation) throws DropboxException {
		DropboxAPI<AndroidAuthSession> dbApi = getApiHelper(context);
		DropboxAPI.Entry dropboxFolder;
		
		// Requested with a file limit of 1 and without the folder's contents; only whether the
		// result is non-null matters here.
		dropboxFolder = dbApi.metadata(storageLocation, 1, null, false, null);
		ArrayList<Object> dirFilteredEntries = new ArrayList<Object>();
		if (dropboxFolder != null) {
			// A null cursor asks for the delta from the start; each page's cursor asks for the
			// next one, until a page says there are no more.
			DropboxAPI.DeltaPage<DropboxAPI.Entry> deltaPage = null;
			do {
				deltaPage = dbApi.delta(deltaPage == null ? null : deltaPage.cursor);
				for (DropboxAPI.DeltaEntry<DropboxAPI.Entry> entry: deltaPage.entries) {
					DropboxAPI.Entry metadata = entry.metadata;
					// Only entries inside the folder the user is browsing; an entry with no metadata
					// reports a deleted path and lists nothing
					if (metadata != null && !metadata.isDir && metadata.path.startsWith(storageLocation.endsWith("/") ? storageLocation : storageLocation + "/")) {
						dirFilteredEntries.add(metadata);
					}
				}
			} while (deltaPage.hasMore);
		}
		
		// The elements are DropboxAPI.Entry objects held as Object, which
		// convertToFileInformationItemArray casts back.
		return dirFilteredEntries;
	}
	
	@Override
	public ArrayList<FileInformationItem> convertToFileInformationItemArray(Context context, ArrayList<Object> recursiveFileList) {
		ArrayList<FileInformationItem> dirFilteredEntriesStorageArray = new ArrayList<FileInformationItem>();
		for (Iterator<Object> iterator = recursiveFileList.iterator(); iterator.hasNext(); ) {
			// The cast holds for lists built by buildRecursiveFileList.
			DropboxAPI.Entry entry = (DropboxAPI.Entry) iterator.next();
			
			String filename = entry.fileName();
			String storageLocation = entry.path;
			// The entry's rev is used as the hash passed to determineFileType and stored on the
			// item.
			String hash = entry.rev;
			
			FileType fileType = CloudAccountHelper.determineFileType(context, new DropboxStorageTemplateHelper(), storageLocation, hash, "dropbox");
			
			dirFilteredEntriesStorageArray.add(new FileInformationItem(filename, storageLocation, null, FileSetupHelper.getHumanReadableByteCount(entry.bytes), fileType, CloudAccountHelper.CloudAccountType.DROPBOX, hash, false));
		}
		
		return dirFilteredEntriesStorageArray;
	}
	
	@Override
	public List<FileInformationItem> buildCurrentDirFileList(Context context, @NonNull Object apiHelper, String storageLocation) {
		// This local list shadows the static field of the same name; it is only returned, never
		// stored.
		List<FileInformationItem> currentDirFileList = new ArrayList<FileInformationItem>();
		
		try {
			// The caller must pass the object that getApiHelper returns; anything else fails this
			// cast.
			DropboxAPI<AndroidAuthSession> dbApi = (DropboxAPI<AndroidAuthSession>) apiHelper;
			
			List<FileInformationItem> files = new ArrayList<FileInformationItem>();
			
			// Lists the folder's contents, with a limit of 10000 entries.
			DropboxAPI.Entry entries = dbApi.metadata(storageLocation, 10000, null, true, null);
			
			for (DropboxAPI.Entry dropboxEntry : entries.contents) {			
				// Deleted entries are skipped. Directories are sized "0" and carry no hash.
				if (!dropboxEntry.isDeleted) {
					if (dropboxEntry.isDir) {
						currentDirFileList.add(new FileInformationItem(dropboxEntry.fileName(), dropboxEntry.path, null, "0", FileType.DIRECTORY, CloudAccountHelper.CloudAccountType.DROPBOX, null, false));
					} else {
						// Here we handle a file that is not a directory
						String filename = dropboxEntry.fileName();
						String currentStorageLocation = dropboxEntry.path;
						String hash = dropboxEntry.rev;
						
						FileType fileType = CloudAccountHelper.determineFileType(context, new DropboxStorageTemplateHelper(), currentStorageLocation, hash, "dropbox");
						FileInformationItem fileInformationItem = new FileInformationItem(filename, currentStorageLocation, null, FileSetupHelper.getHumanReadableByteCount(dropboxEntry.bytes), fileType, CloudAccountHelper.CloudAccountType.DROPBOX, hash, false);

						files.add(fileInformationItem);
					}
				}
			}
			
			// Sort directories and files separately
			Collections.sort(currentDirFileList);
			Collections.sort(files);
			
			// Add all files below directories
			currentDirFileList.addAll(files);
			
			// An empty parent path marks the root. In any other folder, the up entry is placed at
			// index 0, above all directories and files.
			if (!entries.parentPath().equals("")) {
				// Add parent directory to list if this is not already the root
				currentDirFileList.add(0, new FileInformationItem(context.getString(R.string.parent_directory), entries.parentPath(), null, "0", FileType.DIRECTORY_UP, CloudAccountHelper.CloudAccountType.DROPBOX, null, false));
			}
		} catch (DropboxException e) {
			Log.e(TAG, "Building Dropbox file list failed");
		}
		
		return currentDirFileList;
	}

	@Override
	public String getDefaultStorageLocation(Context context) {
		// The Dropbox root is the default location, and it is also the display path.
		return "/";
	}
	
	@Override
	public String getDefaultDirectoryDisplayPath(Context context) {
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
	public DropboxAPI<AndroidAuthSession> getApiHelper(Context context) {
		return DropboxHelper.getDbApi(context);
	}
	
	@Override
	public ArrayList<FileInformationItem> getRecursiveFileList() {
		return recursiveFileList;
	}

	@Override
	public void setRecursiveFileList(ArrayList<FileInformationItem> recursiveFileList) {
		DropboxStorageData.recursiveFileList = recursiveFileList;
	}
	
	@Override
	public List<FileInformationItem> getCurrentDirFileList() {
		return currentDirFileList;
	}
	
	@Override
	public void setCurrentDirFileList(List<FileInformationItem> currentDirFileList) {
		DropboxStorageData.currentDirFileList = currentDirFileList;
	}
	
	@Override
	public Map<String, List<FileInformationItem>> getPreloadedSubdirFileList() {
		return preloadedSubdirFileList;
	}
	
	@Override
	public void setPreloadedSubdirFileList(HashMap<String, List<FileInformationItem>> preloadedSubdirFileList) {
		DropboxStorageData.preloadedSubdirFileList = preloadedSubdirFileList;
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
