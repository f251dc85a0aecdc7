/*
 * Walks one Dropbox file through the three states CloudAccountHelper.determineFileType reports:
 * uncached with no local copy, unsynced once a copy named by the hash of its location sits in the
 * storage directory, and synced once the database records the revision asked about. The storage
 * directory name and the revision passed both take part in the answer.
 */
package com.zebra.printconnect.cloud;

import android.content.Context;

import com.zebra.printconnect.cloud.dropbox.DropboxStorageTemplateHelper;
import com.zebra.printconnect.file.FileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CloudAccountHelperTest {

    @Test
    public void fileTypeComesFromTheCachedCopyAndItsRecordedHash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DropboxStorageTemplateHelper helper = new DropboxStorageTemplateHelper();
        String location = "/Labels/Ship.zpl";
        assertEquals(FileType.FILE_CLOUD_UNCACHED, CloudAccountHelper.determineFileType(context, helper, location, "rev1", "dropbox"));

        // The expected cache name is the MD5 of the lowercased location as 32 hex digits with
        // leading zeros; signum 1 keeps the BigInteger positive.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("/labels/ship.zpl".getBytes(StandardCharsets.UTF_8));
        String hashedName = String.format("%032x", new BigInteger(1, md5));
        assertEquals(hashedName, CloudAccountHelper.calculateStorageLocationMD5Hash(location));
        Files.write(CloudAccountHelper.getAppDirFile(context, hashedName, "dropbox").toPath(), new byte[]{1});
        assertEquals(FileType.FILE_CLOUD_UNSYNCED, CloudAccountHelper.determineFileType(context, helper, location, "rev1", "dropbox"));

        // The record uses the lowercased location, yet the mixed-case location still counts as
        // synced below.
        CloudAccountHelper.updateHashInDatabase(context, helper, "ship.zpl", "/labels/ship.zpl", "rev1");
        assertEquals(FileType.FILE_CLOUD_SYNCED, CloudAccountHelper.determineFileType(context, helper, location, "rev1", "dropbox"));
        assertEquals(FileType.FILE_CLOUD_UNSYNCED, CloudAccountHelper.determineFileType(context, helper, location, "rev2", "dropbox"));
        // The "box" directory holds no copy, so the same file is uncached there.
        assertEquals(FileType.FILE_CLOUD_UNCACHED, CloudAccountHelper.determineFileType(context, helper, location, "rev1", "box"));

        CloudAccountHelper.updateHashInDatabase(context, helper, "ship.zpl", location, "rev2");
        assertEquals(FileType.FILE_CLOUD_SYNCED, CloudAccountHelper.determineFileType(context, helper, location, "rev2", "dropbox"));
    }
}
