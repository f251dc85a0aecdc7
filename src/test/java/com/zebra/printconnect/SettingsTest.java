/*
 * Checks SettingsActivity's preference screen against the stored preferences, under Robolectric.
 * The first test follows a folder choice through FileChooserActivity and back, including the
 * dialog that confirms a change of storage type. The second toggles error reporting and hands the
 * result back to MainActivity so crash reporting is set up again. The third links and unlinks
 * cloud accounts and turns off the network to check the cloud summary and the storage type
 * choices. Each check of a preference reads its summary again after a pause and resume of the
 * activity.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.zebra.printconnect.cloud.CloudAccount;
import com.zebra.printconnect.file.FileChooserActivity;
import com.zebra.printconnect.file.FileInformationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both are set in setUp, from the Robolectric application, before each test.
     */
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Clears Fabric's static singleton so that every test starts with crash reporting not
        // initialized.
        TestPrinter.setStatic(Fabric.class, "singleton", null);
    }

    @Test
    public void localFolderChooserConfirmsTheStorageTypeChange() throws Exception {
        File folder = Files.createTempDirectory("local").toFile();
        // The labels subfolder gives the chooser a row to click below its parent directory entry.
        new File(folder, "labels").mkdir();
        prefs.edit().putString("local_storage_location", folder.getPath()).commit();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentByTag("settings_fragment");
        assertEquals(context.getString(R.string.no_storage_type_selected), summary(fragment, "storage_type_selection"));
        // The summary adds a trailing slash to the stored path.
        assertEquals(folder.getPath() + "/", summary(fragment, "local_storage_location"));

        // Clicking the preference starts the folder chooser for a result, and the intent is read
        // from the started activity.
        TestPrinter.clickPreference(fragment.getView(), fragment.getPreferenceScreen(), "local_storage_location");
        Intent chooserIntent = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        assertNotNull(context.getPackageManager().resolveActivity(chooserIntent, 0));
        // Pausing the settings activity while the chooser runs matches what Android does when one
        // activity covers another.
        settings.pause();
        Activity chooser = Robolectric.buildActivity(FileChooserActivity.class, chooserIntent).setup().get();
        ListView folders = chooser.findViewById(android.R.id.list);
        // Row 0 of the chooser is always the parent directory entry, so row 1 is the labels
        // folder.
        assertEquals(context.getString(R.string.parent_directory), ((FileInformationItem) folders.getAdapter().getItem(0)).getName());
        TestPrinter.clickRow(folders, 1);
        assertEquals(folder.getPath() + "/labels/", ((TextView) chooser.findViewById(R.id.displayPath)).getText().toString());
        chooser.findViewById(R.id.selectButton).performClick();
        // Robolectric does not route results between activities, so the chooser's result code is
        // delivered by hand.
        shadowOf(settings.get()).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), null);
        settings.resume();

        // The dialog appears because no storage type was selected before.
        DialogFragment change = (DialogFragment) settings.get().getFragmentManager().findFragmentByTag("storage_type_change_dialog");
        String local = context.getString(R.string.local_storage_selection_title);
        assertEquals(context.getString(R.string.change_storage_type) + "\n" + context.getString(R.string.change_storage_type_message, local),
                TestPrinter.dialog(settings.get(), "storage_type_change_dialog"));
        ((AlertDialog) change.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that work posted by the button is done before the preferences
        // are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(local, summary(fragment, "storage_type_selection"));
        // The path is stored without a trailing slash, while the summary below shows one.
        assertEquals(new File(folder, "labels").getPath(), prefs.getString("local_storage_location", null));
        // The pause and resume refresh the summary from the new stored path.
        settings.pause().resume();
        assertEquals(folder.getPath() + "/labels/", summary(fragment, "local_storage_location"));

        // choosing a folder again while the type is already local asks nothing
        shadowOf(settings.get()).receiveResult(chooserIntent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertNull(TestPrinter.dialog(settings.get(), "storage_type_change_dialog"));
    }

    @Test
    public void errorReportingSwitchRerunsCrashReportingSetUp() {
        // Error reporting starts off, so MainActivity must not set up Fabric.
        prefs.edit().putBoolean(context.getString(R.string.error_reporting_enabled), false).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(Fabric.isInitialized());
        // Opening settings from the menu starts SettingsActivity for a result, which is what
        // carries the result code back to MainActivity.
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent settingsIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("settings_fragment");

        // Turning reporting on sets the UPDATE_ERROR_REPORTING result, and MainActivity answers it
        // by setting up Crashlytics.
        TestPrinter.clickPreference(fragment.getView(), fragment.getPreferenceScreen(), context.getString(R.string.error_reporting_enabled));
        assertEquals(SettingsActivity.UPDATE_ERROR_REPORTING, shadowOf(settings).getResultCode());
        shadowOf(main.get()).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
        assertNotNull(Fabric.getKit(Crashlytics.class));

        // The second click turns reporting off again. A notice dialog is then shown while the
        // stored value is already false.
        TestPrinter.clickPreference(fragment.getView(), fragment.getPreferenceScreen(), context.getString(R.string.error_reporting_enabled));
        assertEquals(context.getString(R.string.error_reporting_disable_confirmation) + "\n" + context.getString(R.string.error_reporting_disable_confirmation_message),
                TestPrinter.dialog(settings, "notice_dialog"));
        assertFalse(prefs.getBoolean(context.getString(R.string.error_reporting_enabled), true));
    }

    @Test
    public void cloudStorageSummaryAndStorageTypeChoicesFollowTheLinkedAccounts() {
        // Linked accounts are stored as Gson JSON under per-provider keys, and the summary lists
        // their providers in order.
        prefs.edit().putString("dropbox_email", new Gson().toJson(new CloudAccount("Dropbox", "ann@example.com")))
                .putString("box_email", new Gson().toJson(new CloudAccount("Box", "bob@example.com"))).commit();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentByTag("settings_fragment");
        assertEquals("Dropbox, Box " + context.getString(R.string.cloud_storage_line_item_postfix), summary(fragment, "cloud_storage"));
        // Each linked account adds one storage type entry, so the count goes from 4 with both
        // accounts to 3 with Box alone.
        assertEquals(4, ((ListPreference) fragment.findPreference("storage_type_selection")).getEntries().length);

        prefs.edit().remove("dropbox_email").commit();
        settings.pause().resume();
        // The Dropbox name drops out of the summary once its key is removed and the screen has
        // resumed.
        assertEquals("Box " + context.getString(R.string.cloud_storage_line_item_postfix), summary(fragment, "cloud_storage"));
        CharSequence[] entries = ((ListPreference) fragment.findPreference("storage_type_selection")).getEntries();
        assertEquals(context.getString(R.string.box_storage_selection_title), entries[entries.length - 1].toString());
        assertEquals(3, entries.length);

        prefs.edit().remove("box_email").commit();
        settings.pause().resume();
        // With no linked accounts the default summary returns, and the preference stays enabled
        // while the network is up.
        assertEquals(context.getString(R.string.cloud_storage_pref_summary), summary(fragment, "cloud_storage"));
        assertTrue(fragment.findPreference("cloud_storage").isEnabled());

        // With the network off, the summary gives the no connection message and the preference is
        // disabled.
        TestPrinter.setNetwork(false);
        settings.pause().resume();
        assertEquals(context.getString(R.string.no_internet_connection_found, context.getString(R.string.check_settings)), summary(fragment, "cloud_storage"));
        assertFalse(fragment.findPreference("cloud_storage").isEnabled());
    }

    private static String summary(PreferenceFragment fragment, String key) {
        // A missing summary becomes "null" instead of throwing.
        return String.valueOf(fragment.findPreference(key).getSummary());
    }
}
