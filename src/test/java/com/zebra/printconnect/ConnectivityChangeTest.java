/*
 * Checks that a Dropbox file list follows network changes without any pull to refresh: offline it
 * keeps only files already downloaded to the cache, back online it shows every file with its sync
 * state. Connectivity is switched through TestPrinter.setNetwork plus a connectivity-action
 * broadcast, and the main looper is idled so the receiver has run before each assertion. Setup
 * clears the fragment's static adapter, the receiver's stored status, the Dropbox client and the
 * cached list, and tearDown removes the stub root property.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.printconnect.cloud.CloudAccountHelper;
import com.zebra.printconnect.cloud.dropbox.DropboxHelper;
import com.zebra.printconnect.cloud.dropbox.DropboxStorageData;
import com.zebra.printconnect.cloud.dropbox.DropboxStorageTemplateHelper;
import com.zebra.printconnect.file.FileInformationItem;
import com.zebra.printconnect.file.FileType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestPrinter.setStatic(RecursiveFileListFragment.class, "availableItemsArrayListAdapter", null);
        // The receiver's static connectionStatus is reset to -1 so a status left by an earlier
        // test does not carry over.
        TestPrinter.setStatic(NetworkChangeReceiver.class, "connectionStatus", -1);
        context = RuntimeEnvironment.getApplication();
        // Clears any Dropbox client made in an earlier test, so one is made again for this test.
        DropboxHelper.setDbApi(context, null);
        DropboxStorageData.getInstance().setRecursiveFileList(null);
    }

    @After
    public void tearDown() {
        System.clearProperty("dropbox.stub.root");
    }

    @Test
    public void fileListSwitchesBetweenCachedAndCloudFiles() throws Exception {
        File root = Files.createTempDirectory("dropbox").toFile();
        Files.write(new File(root, "a.zpl").toPath(), "^XA^FDa^FS^XZ".getBytes());
        Files.write(new File(root, "b.zpl").toPath(), "^XA^FDb^FS^XZ".getBytes());
        System.setProperty("dropbox.stub.root", root.getPath());
        // A stored access token in dropbox_prefs lets the app treat the account as signed in.
        context.getSharedPreferences("dropbox_prefs", Context.MODE_PRIVATE).edit().putString("oauth2_access_token", "token").commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("storage_type_selection", context.getString(R.string.dropbox_storage_selection_title))
                .putString("dropbox_storage_location", "/").commit();

        Activity activity = Robolectric.buildActivity(AvailableFilesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.availableFileList);
        TestPrinter.waitFor(() -> list.getAdapter().getCount() == 2);
        FileInformationItem a = (FileInformationItem) list.getAdapter().getItem(0);
        // Only a.zpl is downloaded, so it is the one file that should remain once offline.
        CloudAccountHelper.downloadFileToCache(context, new DropboxStorageTemplateHelper(), a.getStorageLocation(), a.getCloudStorageHash());

        // Offline: one item, shown as FILE_CLOUD_UNSYNCED.
        network(false);
        assertEquals("(1)", ((TextView) activity.findViewById(R.id.availableFileCount)).getText().toString());
        assertEquals(FileType.FILE_CLOUD_UNSYNCED, ((FileInformationItem) list.getAdapter().getItem(0)).getType());

        // Online again the list reloads from the broadcast alone: a.zpl, downloaded earlier, is
        // synced, and b.zpl, never downloaded, is uncached.
        network(true);
        TestPrinter.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("(2)", ((TextView) activity.findViewById(R.id.availableFileCount)).getText().toString());
        assertEquals(FileType.FILE_CLOUD_SYNCED, ((FileInformationItem) list.getAdapter().getItem(0)).getType());
        assertEquals(FileType.FILE_CLOUD_UNCACHED, ((FileInformationItem) list.getAdapter().getItem(1)).getType());
    }

    private void network(boolean connected) {
        TestPrinter.setNetwork(connected);
        // EXTRA_NO_CONNECTIVITY is the inverse of connected; idling the main looper then delivers
        // the broadcast to the receiver.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        ShadowLooper.idleMainLooper();
    }
}
