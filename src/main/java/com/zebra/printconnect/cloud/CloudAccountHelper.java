package com.zebra.printconnect.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zebra.printconnect.R;
import com.zebra.printconnect.cloud.CloudStorageHashContract.CloudStorageHashEntry;
import com.zebra.printconnect.cloud.box.BoxHelper;
import com.zebra.printconnect.cloud.box.BoxStorageTemplateHelper;
import com.zebra.printconnect.cloud.dropbox.DropboxHelper;
import com.zebra.printconnect.cloud.dropbox.DropboxStorageTemplateHelper;
import com.zebra.printconnect.file.FileType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Helper class containing common methods and variables used to access information for all cloud storage
 * services (e.g. DropBox, Box, etc.)
 */

public class CloudAccountHelper {
	private static final String TAG = "CLOUD_ACCOUNT_HELPER";

	/**
	 * Key used to reference the account settings section for user settings
	 */

	public static final String CLOUD_STORAGE_PREF_KEY = "cloud_storage";

	/**
	 * Key used to reference the account settings section that holds whether files should be synced on pair
	 */

	public static final String SYNC_TEMPLATES_PREF_KEY = "sync_files_on_pair";

	/**
	 * Key used to store JSON serialized {@link CloudAccount} so the logged in Dropbox user's information is available if the app is closed
	 */

	public static final String SHARED_PREF_DROPBOX_ACCOUNT_JSON = "dropbox_email";

	/**
	 * Key used to store JSON serialized {@link CloudAccount} so the logged in Box user's information is available if the app is closed
	 */

	public static final String SHARED_PREF_BOX_ACCOUNT_JSON = "box_email";

	/**
	 * Subdirectory used to store temporary local copies of Dropbox files
	 */

	public static final String DIR_NAME_DROPBOX = "dropbox";

	/**
	 * Subdirectory used to store temporary local copies of Box files
	 */

	public static final String DIR_NAME_BOX = "box";

	/**
	 * Static and shared by every download. Each call to downloadFileToCache replaces both fields,
	 * so cancelDownloads only reaches the most recent executor and future.
	 */
	private static ExecutorService executorService;

	private static Future future;

	/**
	 * Cloud account types supported by this app
	 */

	public enum CloudAccountType {
		DROPBOX,
		BOX,
		ZEBRA
	}

	/**
	 * Display a snackbar styled with the app's colors
	 * @param snackbarContainerView The view relative to which the {@link Snackbar} will be displayed
	 * @param snackbarText The text to display in the {@link Snackbar}
	 */

	public static void showSnackbar(Context context, View snackbarContainerView, String snackbarText) {
		Snackbar snackbar = Snackbar.make(snackbarContainerView, snackbarText, Snackbar.LENGTH_LONG);

		// Change snackbar's appearance through its view
		View snackbarView = snackbar.getView();
		snackbarView.setBackgroundColor(context.getResources().getColor(R.color.near_black));
		// R.id.snackbar_text is the design library's id for the message TextView inside the
		// Snackbar layout.
		TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);

		snackbar.show();
	}

	/**
	 * Every key in this list must exist in the fragment's preference screen. findPreference
	 * returns null for an unknown key, and the loop would then throw. A null fragment is ignored.
	 */
	public static void setPreferencesEnabled(PreferenceFragment pf, boolean connected) {
		if (pf != null) {
			ArrayList<String> preferences = new ArrayList<>();
			preferences.add("base_folder");
			preferences.add("sync_now");
			preferences.add("remove_account");

			for (String preference: preferences) {
				Preference pref = pf.findPreference(preference);
				pref.setEnabled(connected);
				pref.setSelectable(connected);
			}
		}
	}

	/**
	 * Get a file object that resides within the app directory
	 * @param context An instance of this app's {@link Context}
	 * @param filename The name of the file to retrieve
	 * @param subdir The subdirectory of the app directory to look in
	 * @return The {@link File} object, which may not exist on disk
	 */
	public static File getAppDirFile(Context context, String filename, String subdir) {
		// getDir creates the private subdirectory when it is missing, so even a lookup has that
		// side effect.
		File appSubdir = context.getDir(subdir, Context.MODE_PRIVATE);
		return new File(appSubdir, filename);
	}

	/**
	 * Determine if a file exists within this app's storage location
	 * @param context The current application {@link Context}
	 * @param filename The filename of the file to look for
	 * @param internalStorageDirName The name of the internal storage directory that the file should reside within
     * @return
     */

	public static boolean fileExistsInInternalStorage(Context context, String filename, String internalStorageDirName) {
		File file = getAppDirFile(context, filename, internalStorageDirName);

		// isFile is false both for a missing path and for a directory of that name.
		return file.isFile();
	}

	/**
	 * Determine whether the locally recorded hash of a file matches the hash from the cloud
	 * @param context The current application {@link Context}
	 * @param storageLocation The cloud storage location of the file that needs to be checked. Needs to be unique for all cloud storage services
	 * @param hashFromCloud The hash of the file stored in the cloud
	 * @param internalStorageDirName The name of the internal storage directory that the file should reside within
	 * @return Whether the hash from the cloud matches the hash stored in this file's {@link CloudStorageHashEntry}
     */

	public static boolean isHashCurrent(Context context, String storageLocation, String hashFromCloud, String internalStorageDirName) {
		boolean isHashCurrent = false;

		CloudStorageHashDbHelper dbHelper = new CloudStorageHashDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// Define a projection that specifies which columns from the database will actually be used after this query
		String[] projection = {
				CloudStorageHashEntry.COLUMN_NAME_HASH
		};

		String selection = CloudStorageHashEntry.COLUMN_NAME_STORAGE_LOCATION_HASH + "=? AND " +
						CloudStorageHashEntry.COLUMN_NAME_INTERNAL_STORAGE_DIR + "=?";

		// The row is found by the MD5 of the lowercased location together with the storage
		// directory. Locations that differ only in case therefore share one row.
		String storageLocationHash = calculateStorageLocationMD5Hash(storageLocation);

		String[] selectionArgs = { storageLocationHash, internalStorageDirName };

		Cursor cursor = db.query(
				CloudStorageHashEntry.TABLE_NAME,	 // The table to query
				projection,							// The columns to return
				selection,							// The columns for the WHERE clause
				selectionArgs,						// The values for the WHERE clause
				null,								// Don't group the rows
				null,								// Don't filter by row groups
				null								// The sort order
		);

		// No matching row yields false, which determineFileType reports as unsynced.
		if (cursor.moveToFirst()) {
			String hashFromDatabase = cursor.getString(cursor.getColumnIndexOrThrow(CloudStorageHashEntry.COLUMN_NAME_HASH));
			// hashFromCloud must not be null.
			isHashCurrent = hashFromCloud.equals(hashFromDatabase);
		} else {
			Log.i(TAG, "Checking hash of file not in SQLite database");
		}

		// A new helper and database connection are opened for every call and closed here.
		cursor.close();
		db.close();
		return isHashCurrent;
	}

	/**
	 * Update the local hashfile database with a given file's metadata and hash
	 * @param context The current's application {@link Context}
	 * @param templateHelper An instance of the template's cloud storage helper for the cloud service that the file was retrieved from
	 * @param filename The filename of the file being updated/created
	 * @param storageLocation The cloud storage location of the file being updated/created
	 * @param hash The hash returned by the cloud service for the given file
	 */

	public static void updateHashInDatabase(Context context, CloudStorageTemplateHelperInterface templateHelper, String filename,
											String storageLocation, String hash) {
		String storageLocationHash = calculateStorageLocationMD5Hash(storageLocation);
		Log.i(TAG, "Storage location hash: " + storageLocationHash);

		CloudStorageHashDbHelper dbHelper = new CloudStorageHashDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(CloudStorageHashEntry.COLUMN_NAME_INTERNAL_STORAGE_DIR, templateHelper.getInternalStorageDirName());
		values.put(CloudStorageHashEntry.COLUMN_NAME_FILE_NAME, filename);
		values.put(CloudStorageHashEntry.COLUMN_NAME_STORAGE_LOCATION, storageLocation);
		values.put(CloudStorageHashEntry.COLUMN_NAME_STORAGE_LOCATION_HASH, storageLocationHash);
		values.put(CloudStorageHashEntry.COLUMN_NAME_HASH, hash);

		// storageLocation and storageLocationHash are both UNIQUE. Writing an existing location
		// therefore deletes the old row and inserts this one, with a new _ID, instead of adding a
		// duplicate.
		db.insertWithOnConflict(CloudStorageHashEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/**
     * Calculate the MD5 hash of a given storage location
     */

	public static String calculateStorageLocationMD5Hash(String storageLocation) {
		// Because of case sensitivity within SQLite, make everything lower case
		storageLocation = storageLocation.toLowerCase(Locale.US);

		// The result is always 32 lowercase hex characters (16 digest bytes, two each), or null if
		// MD5 is unavailable. Lowercasing first makes "Docs/A.zpl" and "docs/a.zpl" hash the same.
		// A null location throws.
		MessageDigest digester;

		String hexHash = null;
		try {
			digester = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the hash of a non-ASCII location
			// depends on it.
			digester.update(storageLocation.getBytes());
			byte[] digest = digester.digest();

			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// The 0xFF mask turns a negative byte into 0..255, so byte -1 gives "ff" rather
				// than "ffffffff". Single digits are padded, so 0x0A becomes "0a".
				String hexValues = Integer.toHexString(0xFF & digest[i]);
				while (hexValues.length() < 2) {
					hexValues = "0" + hexValues;
				}
				hexString.append(hexValues);
			}

			hexHash = hexString.toString();
		} catch (NoSuchAlgorithmException ex) {
			Log.e(TAG, "Couldn't find algorithm");
		}

		return hexHash;
	}

	/**
	 * Determine the file type of a file in the cloud based on its local copy and recorded hash
	 * @param context An instance of this app's {@link Context}
	 * @param templateHelper Instance of the {@link CloudStorageTemplateHelperInterface} implementing class corresponding to the cloud storage service this file comes from
	 * @param storageLocation The location within the cloud service where the file's stored
	 * @param hash The file's hash value as provided by the cloud service's API
	 * @param internalStorageDirName The name of the internal storage directory that the file should reside within
	 * @return The {@link FileType} corresponding to the file's record in the cloud
	 */

	public static FileType determineFileType(Context context, CloudStorageTemplateHelperInterface templateHelper,
											 String storageLocation, String hash, String internalStorageDirName) {
		// Local copies are named by the MD5 of their location, not their cloud name. No local file
		// means UNCACHED. A local file with no row or a different recorded hash is UNSYNCED. A
		// matching hash is SYNCED.
		FileType type = FileType.FILE_CLOUD_UNCACHED;
		String hashedLocation = calculateStorageLocationMD5Hash(storageLocation);
		// All files coming from the cloud will at least be unsynced until it's been determined that
		// the file is synced and should have a type of FILE_CLOUD_SYNCED
		if (fileExistsInInternalStorage(context, hashedLocation, internalStorageDirName)) {
			type = FileType.FILE_CLOUD_UNSYNCED;
			// File presence is checked in internalStorageDirName, but the row is looked up under
			// templateHelper's directory. Both must name the same directory for SYNCED to be
			// reachable.
			if (CloudAccountHelper.isHashCurrent(context, storageLocation, hash, templateHelper.getInternalStorageDirName())) {
				type = FileType.FILE_CLOUD_SYNCED;
			}
		}

		return type;
	}

	/**
	 * Read the contents of a file that exists in this app's directory in a byte array
	 * @param context An instance of this app's {@link Context}
	 * @param filename The filename of the file containing the desired contents
	 * @param internalStorageDirName The name of the internal storage directory that the file resides within
	 * @return byte[] containing the file's contents or null if the file doesn't exist
	 */

	public static byte[] readFileFromAppDir(Context context, String filename, String internalStorageDirName) {
		// Returns null when the file is missing or reading fails. An empty file gives an empty
		// array.
		byte[] templateByteArray = null;
		try {
			File fileWithinDir = CloudAccountHelper.getAppDirFile(context, filename, internalStorageDirName);

			if (fileWithinDir.isFile()) {
				ByteArrayOutputStream templateByteStream = new ByteArrayOutputStream();
				FileInputStream fis = new FileInputStream(fileWithinDir.getAbsolutePath());

				// Reads one byte per call until read() returns -1 at end of file.
				int byteRead = fis.read();
				while (byteRead != -1) {
					templateByteStream.write(byteRead);
					byteRead = fis.read();
				}

				fis.close();
				templateByteArray = templateByteStream.toByteArray();
			}
		} catch (Exception ex) {
			Log.e(TAG, "Reading " + filename + " from " + internalStorageDirName + " failed: " + ex.getLocalizedMessage());
		}

		return templateByteArray;
	}


	/**
	 * Run a task to download a file whose contents are to be printed so future prints of the file
	 * can occur from cache
	 * @param context An instance of this app's {@link Context}
	 * @param storageLocation Where in the cloud this file is stored
	 * @param hash The file's hash value as provided by the cloud service's API
	 * @return A byte[] of the file's contents
	 * @throws CloudStorageException
     */

	public static byte[] downloadFileToCache(Context context,
												CloudStorageTemplateHelperInterface templateHelper,
												String storageLocation, String hash) throws CloudStorageException {
		byte[] template;
		try {
			// A new single-thread executor is created per call and shut down once the task is
			// submitted, so its thread ends with the task. future.get below blocks the calling
			// thread until the download task finishes.
			executorService = Executors.newSingleThreadExecutor();
			// The file name given to the task is the location hash, the same name
			// determineFileType checks for.
			String filename = calculateStorageLocationMD5Hash(storageLocation);

			DownloadFileCallable task = new DownloadFileCallable(context, templateHelper, filename, storageLocation, hash);
			future = executorService.submit(task);
			executorService.shutdown();
			template = (byte[]) future.get();
			// A null or empty result counts as failure. This, a cancellation by cancelDownloads
			// and any task exception all surface as CloudStorageException.
			if (template == null || template.length == 0) {
				throw new Exception();
			}

		} catch (Exception ex) {
			Log.e(TAG, "Download task setup failed");
			throw new CloudStorageException(ex);
		}

		return template;
	}

	public static void cancelDownloads() {
		if (executorService != null) {
			executorService.shutdownNow();
		}
		if (future != null) {
			// Cancelling the future makes the blocked get in downloadFileToCache throw, which it
			// reports as CloudStorageException.
			future.cancel(true);
		}
	}

	/**
	 * Perform syncing of templates for all logged in cloud accounts that have a base folder selected,
	 * if syncing is enabled in the preferences.
	 *
	 * @param context The current application {@link Context}
	 * @param snackbarContainerView The view relative to which the {@link Snackbar} will be displayed
     */
	public static void syncCloudFiles(Context context, @Nullable View snackbarContainerView) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Syncing defaults to on when the preference has never been set.
		boolean syncFilesOnPair = sharedPreferences.getBoolean(CloudAccountHelper.SYNC_TEMPLATES_PREF_KEY, true);

		if (syncFilesOnPair) {
			// Each service is synced only when it is linked and has a stored base folder; null
			// means no folder was chosen. Dropbox and Box are checked independently, so one can
			// sync without the other.
			String dropboxBaseDir = sharedPreferences.getString("dropbox_storage_location", null);
			// Sync all Dropbox files if a Dropbox account is linked, and a base folder location has been set
			if (DropboxHelper.isAccountLinked(context) &&
					dropboxBaseDir != null) {
				CloudStorageTemplateHandler cloudStorageTemplateHandler = new CloudStorageTemplateHandler(new DropboxStorageTemplateHelper());
				cloudStorageTemplateHandler.syncFiles(context, snackbarContainerView);
			} else {
				Log.i(TAG, "Dropbox account not linked and/or base folder not selected");
			}

			String boxBaseDir = sharedPreferences.getString("box_storage_location", null);
			// Sync all Box files if a Box account is linked, and a base folder location has been set
			if (BoxHelper.getSession(context) != null &&
					boxBaseDir != null) {
				CloudStorageTemplateHandler cloudStorageTemplateHandler = new CloudStorageTemplateHandler(new BoxStorageTemplateHelper());
				cloudStorageTemplateHandler.syncFiles(context, snackbarContainerView);
			} else {
				Log.i(TAG, "Box account not linked and/or base folder not selected");
			}
		} else {
			Log.i(TAG, "Skipping sync of cloud files due to preference setting");
		}
	}
}
