/*
 * Drives the cloud account screens end to end for Dropbox and Box against a temporary folder that
 * both tests point the service at through system properties. accountFlow keeps one
 * SettingsActivity alive through every step, and each step depends on what the one before left:
 * the account screen is reached through the nested cloud storage screen, sign-in fills the account
 * summary, the file chooser sets the base folder, the file list downloads a file into the cache,
 * SyncFilesService refreshes it after a change, and removal undoes the account. snackbar and find
 * read messages from the view tree.
 */
package com.zebra.printconnect.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.printconnect.AvailableFilesActivity;
import com.zebra.printconnect.R;
import com.zebra.printconnect.RecursiveFileListFragment;
import com.zebra.printconnect.SettingsActivity;
import com.zebra.printconnect.TestPrinter;
import com.zebra.printconnect.cloud.box.BoxStorageData;
import com.zebra.printconnect.cloud.box.BoxStorageTemplateHelper;
import com.zebra.printconnect.cloud.dropbox.DropboxHelper;
import com.zebra.printconnect.cloud.dropbox.DropboxStorageData;
import com.zebra.printconnect.cloud.dropbox.DropboxStorageTemplateHelper;
import com.zebra.printconnect.file.FileChooserActivity;
import com.zebra.printconnect.file.FileInformationItem;
import com.zebra.printconnect.file.FileType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudAccountsTest {

    private Context context;
    private File root;

    @Before
    public void setUp() throws Exception {
        // This adapter lives in a static field, so without this reset a list from an earlier test
        // in the same sandbox would carry over.
        TestPrinter.setStatic(RecursiveFileListFragment.class, "availableItemsArrayListAdapter", null);
        context = RuntimeEnvironment.getApplication();
        // The tree holds hello.zpl at the top and labels/ship.zpl, so once the base folder is
        // /labels/ the file list shows ship.zpl alone.
        root = Files.createTempDirectory("cloud").toFile();
        Files.createDirectories(new File(root, "labels").toPath());
        Files.write(new File(root, "hello.zpl").toPath(), "^XA^FDhello^FS^XZ".getBytes());
        Files.write(new File(root, "labels/ship.zpl").toPath(), "^XA^FDship^FS^XZ".getBytes());
        // The Dropbox handle and both services' cached recursive listings are held in singletons
        // and are cleared so each test starts unlinked with no listing.
        DropboxHelper.setDbApi(context, null);
        DropboxStorageData.getInstance().setRecursiveFileList(null);
        BoxStorageData.getInstance().setRecursiveFileList(null);
    }

    @After
    public void tearDown() {
        // Every property either test sets is cleared, so the Box test never sees Dropbox values.
        for (String p : new String[]{"dropbox.stub.root", "dropbox.stub.email", "dropbox.stub.deltaPageSize", "box.stub.root", "box.stub.email"}) {
            System.clearProperty(p);
        }
    }

    @Test
    public void dropboxAccount() throws Exception {
        System.setProperty("dropbox.stub.root", root.getPath());
        System.setProperty("dropbox.stub.email", "ann@example.com");
        System.setProperty("dropbox.stub.deltaPageSize", "1");
        accountFlow("dropbox_account", "ann@example.com", R.string.dropbox_storage_selection_title, "/labels/",
                new DropboxStorageTemplateHelper(), "Dropbox");
        // After the account is removed in accountFlow, Dropbox also reports no linked account.
        assertFalse(DropboxHelper.isAccountLinked(context));
    }

    @Test
    public void boxAccount() throws Exception {
        System.setProperty("box.stub.root", root.getPath());
        System.setProperty("box.stub.email", "bob@example.com");
        accountFlow("box_account", "bob@example.com", R.string.box_storage_selection_title, "/labels/",
                new BoxStorageTemplateHelper(), "Box");
    }

    private void accountFlow(String accountKey, String email, int storageTitle, String baseSummary,
                             CloudStorageTemplateHelperInterface helper, String service) throws Exception {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceFragment settingsFragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentByTag("settings_fragment");
        // cloud_storage is a nested screen that opens as a dialog, so the account row is clicked
        // in that dialog's decor view rather than in the fragment's list.
        TestPrinter.clickPreference(settingsFragment.getView(), settingsFragment.getPreferenceScreen(), "cloud_storage");
        PreferenceScreen cloud = (PreferenceScreen) settingsFragment.findPreference("cloud_storage");
        TestPrinter.clickPreference(cloud.getDialog().getWindow().getDecorView(), cloud, accountKey);
        // The account fragment replaces the settings fragment only once the looper runs the
        // transaction, so wait for the change before looking it up.
        TestPrinter.waitFor(() -> settings.get().getFragmentManager().findFragmentById(android.R.id.content) != settingsFragment);
        PreferenceFragment account = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);

        // sign in: the account screen resumes after the sign-in screen
        TestPrinter.clickPreference(account.getView(), account.getPreferenceScreen(), "cloud_account");
        // Pausing and resuming plays the return from the sign-in screen; the summary shows the
        // account email only after that, as the wait expects.
        settings.pause().resume();
        TestPrinter.waitFor(() -> email.equals(String.valueOf(account.findPreference("cloud_account").getSummary())));
        // sync_now is enabled only with an account signed in; the last step checks it turns off
        // again.
        assertTrue(account.findPreference("sync_now").isEnabled());

        // base folder: open "labels" in the chooser and select it
        TestPrinter.clickPreference(account.getView(), account.getPreferenceScreen(), "base_folder");
        // The chooser is started for a result; its intent is captured here and must resolve to a
        // declared activity before it is built by hand.
        Intent chooserIntent = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        assertNotNull(context.getPackageManager().resolveActivity(chooserIntent, 0));
        settings.pause();
        Activity chooser = Robolectric.buildActivity(FileChooserActivity.class, chooserIntent).setup().get();
        ListView folders = chooser.findViewById(android.R.id.list);
        // The folder list fills after setup, so poll for the labels row before clicking it.
        TestPrinter.waitFor(() -> position(folders, "labels") >= 0);
        TestPrinter.clickRow(folders, position(folders, "labels"));
        chooser.findViewById(R.id.selectButton).performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result code goes back to settings with no data intent, and settings
        // resumes afterwards as it would on a device.
        shadowOf(settings.get()).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), null);
        settings.resume();
        // A new base folder brings a storage type change dialog; accepting it stores the service's
        // storage title in storage_type_selection.
        DialogFragment change = (DialogFragment) settings.get().getFragmentManager().findFragmentByTag("storage_type_change_dialog");
        ((AlertDialog) change.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(storageTitle), PreferenceManager.getDefaultSharedPreferences(context).getString("storage_type_selection", null));
        assertEquals(baseSummary, account.findPreference("base_folder").getSummary().toString());

        // tapping the sync icon of a cloud file downloads it into the cache
        ActivityController<AvailableFilesActivity> files = Robolectric.buildActivity(AvailableFilesActivity.class).setup();
        ListView list = files.get().findViewById(R.id.availableFileList);
        // The listing fills asynchronously, so wait for it to settle at its single row.
        TestPrinter.waitFor(() -> list.getAdapter().getCount() == 1);
        FileInformationItem ship = (FileInformationItem) list.getAdapter().getItem(0);
        assertEquals(FileType.FILE_CLOUD_UNCACHED, ship.getType());
        // laidOut lets a frame pass so row 0 has a view; the type icon on it starts the download.
        TestPrinter.laidOut(list).getChildAt(0).findViewById(R.id.fileTypeIcon).performClick();
        // The item object taken from the adapter is polled, so its own type must change to synced.
        TestPrinter.waitFor(() -> ship.getType() == FileType.FILE_CLOUD_SYNCED);
        assertEquals("^XA^FDship^FS^XZ", cached(helper, ship));
        // a download of the file that is already current gives the cached copy
        assertEquals("^XA^FDship^FS^XZ", new String(CloudAccountHelper.downloadFileToCache(context, helper, ship.getStorageLocation(), ship.getCloudStorageHash())));
        // The file list is torn down before the remote tree changes for the sync step.
        files.pause().stop().destroy();

        // sync now downloads the changed file again, also with a file deleted since the listing
        Files.write(new File(root, "labels/ship.zpl").toPath(), "^XA^FDship 2^FS^XZ".getBytes());
        Files.delete(new File(root, "hello.zpl").toPath());
        TestPrinter.clickPreference(account.getView(), account.getPreferenceScreen(), "sync_now");
        // sync_now starts SyncFilesService; the intent is checked to resolve to a declared service
        // and then handled at once on this thread by buildIntentService.
        Intent sync = shadowOf(settings.get()).getNextStartedService();
        assertEquals(SyncFilesService.ACTION_SYNC_FILES, sync.getAction());
        assertNotNull(context.getPackageManager().resolveService(sync, 0));
        Robolectric.buildIntentService(SyncFilesService.class, sync).create().handleIntent();
        // One changed file of one, with the service name; the same text must reach both the
        // snackbar and a notification.
        String synced = context.getString(R.string.synced_files, 1, 1, service);
        TestPrinter.waitFor(() -> synced.equals(snackbar(settings.get())));
        assertEquals("^XA^FDship 2^FS^XZ", cached(helper, ship));
        assertTrue(notifications().contains(synced));

        // remove the account
        TestPrinter.clickPreference(account.getView(), account.getPreferenceScreen(), "remove_account");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal is confirmed in a support-library dialog found through ShadowDialog, unlike the
        // storage change dialog inside a DialogFragment; the removal snackbar then appears.
        TestPrinter.waitFor(() -> context.getString(R.string.account_removed).equals(snackbar(settings.get())));
        assertEquals(context.getString(R.string.no_account_configured), account.findPreference("cloud_account").getSummary().toString());
        assertFalse(account.findPreference("sync_now").isEnabled());
        // Removal also clears the storage type chosen with the base folder.
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("storage_type_selection", null));
    }

    /**
     * Returns the index of the first row with this name, or -1, which the waits above poll until
     * the row exists.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FileInformationItem) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the cached copy under the MD5-hashed storage location in the helper's storage
     * directory, decoded as UTF-8.
     */
    private String cached(CloudStorageTemplateHelperInterface helper, FileInformationItem item) throws IOException {
        File file = CloudAccountHelper.getAppDirFile(context, CloudAccountHelper.calculateStorageLocationMD5Hash(item.getStorageLocation()), helper.getInternalStorageDirName());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Joins the string form of the extras of every posted notification, one per line, so a
     * contains check can find a message.
     */
    private String notifications() {
        StringBuilder all = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            all.append(n.extras).append('\n');
        }
        return all.toString();
    }

    /** The text of the snackbar shown last on the activity, or null. */
    static String snackbar(Activity activity) {
        TextView text = find(activity.getWindow().getDecorView(), R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Depth-first search in which any later match overrides an earlier one, so the result is the
     * last view with this id in pre-order, children after their parent; a matching view that is
     * not a TextView fails the cast.
     */
    private static TextView find(View view, int id) {
        TextView found = null;
        if (view.getId() == id) {
            found = (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView child = find(((ViewGroup) view).getChildAt(i), id);
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }
}
