/*
 * Downloads a Box file into a stream the caller supplies, then records that file's name, id and
 * SHA-1 through CloudAccountHelper. The sync flag is static, so every instance of this helper
 * reads and writes the same value.
 */
package com.zebra.printconnect.cloud.box;

import android.content.Context;
import android.util.Log;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.zebra.printconnect.R;
import com.zebra.printconnect.cloud.CloudAccountHelper;
import com.zebra.printconnect.cloud.CloudStorageException;
import com.zebra.printconnect.cloud.CloudStorageTemplateHelperInterface;
import com.zebra.printconnect.file.StorageDataInterface;

import java.io.FileOutputStream;
import java.io.IOException;

public class BoxStorageTemplateHelper implements CloudStorageTemplateHelperInterface {
	
	private static final String TAG = "BOX_STRG_TMPLT_HELPER";
	/**
	 * Static, so setIsSyncing on any instance changes what isSyncing returns on every other
	 * instance.
	 */
	private static boolean isSyncing = false;
	
	@Override
	public boolean isSyncing() {
		return isSyncing;
	}

	@Override
	public void setIsSyncing(boolean isSyncing) {
		BoxStorageTemplateHelper.isSyncing = isSyncing;
	}

	@Override
	public String getCloudStorageServiceName(Context context) {
		return context.getString(R.string.box);
	}

	@Override
	public String getInternalStorageDirName() {
		return "box";
	}
	
	@Override
	public StorageDataInterface getStorageDataInterface() {
		return BoxStorageData.getInstance();
	}
	
	@Override
	public void downloadFile(Context context, String storageLocation, FileOutputStream outputStream) throws CloudStorageException {		
		BoxSession boxSession = BoxHelper.getSession(context);
		if (boxSession != null) {
			String fileName = null;
			try {
				BoxApiFile boxApiFile = new BoxApiFile(boxSession);
				// The download runs before the info request, so the file's content is written to
				// outputStream before its metadata is read.
				boxApiFile.getDownloadRequest(outputStream, storageLocation).send();
			
				// Gather further file and storage information
				BoxItem info = boxApiFile.getInfoRequest(storageLocation).send();
				fileName = info.getName();
				String storageLocationNew = info.getId();
				// The item is cast to BoxFile to read its SHA-1, which holds only while
				// storageLocation is a file id, as the download above also requires.
				String hash = ((BoxFile) info).getSha1();
				
				// The id that Box returns becomes the storage location stored with the hash, next
				// to the file name.
				CloudAccountHelper.updateHashInDatabase(context, this, fileName, storageLocationNew, hash);
		        
			} catch (BoxException e) {
				// The finally block still closes the stream before this wrapped exception leaves
				// the method.
				throw new CloudStorageException(e);
			} finally {
				// Close output stream
				try {
					// A failed close is only logged, so a download that already succeeded does not
					// become a CloudStorageException.
					outputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "Closing FileOutputStream failed");
				}
			}
		} else {
			// With no session nothing is downloaded; the failure is thrown and the stream is not
			// closed here, the caller still owns it.
			Log.e(TAG, "Download file failed because Box session is null");
			throw new CloudStorageException();
		}
	}
}
