/*
 * Runs the Box settings screen built from cloud_account_preferences, with click listeners that
 * start sign-in, open the folder chooser, start a sync or confirm removal. Sign-in takes the user
 * off this screen, so the click only sets boxLoginClicked, and the next onResume reads the Box
 * session and stores the account. Account state lives in this fragment's SharedPreferences: a
 * Gson-serialized CloudAccount under "box_email" plus the base folder id and display path.
 * updateSummaries re-reads these after each change.
 */
package com.zebra.printconnect.cloud.box;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;

import com.box.androidsdk.content.models.BoxSession;
import com.google.gson.Gson;
import com.zebra.printconnect.NetworkHelper;
import com.zebra.printconnect.R;
import com.zebra.printconnect.SettingsActivity;
import com.zebra.printconnect.cloud.CloudAccount;
import com.zebra.printconnect.cloud.CloudAccountHelper;
import com.zebra.printconnect.cloud.CloudStorageTemplateHandler;
import com.zebra.printconnect.file.FileChooserActivity;

/**
 * The Box account screen: link an account, choose its base folder, sync now and remove the
 * account, as DropboxFragment does for Dropbox.
 */
public class BoxFragment extends PreferenceFragment {

    private SharedPreferences prefs;
    private CloudStorageTemplateHandler cloudStorageTemplateHandler;
    /**
     * Static so the flag survives this fragment being recreated while the user is away signing in.
     */
    private static boolean boxLoginClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.cloud_account_preferences);
        prefs = getPreferenceManager().getSharedPreferences();
        // Built with the Box helper, so syncFiles and cancelSync act on Box storage.
        cloudStorageTemplateHandler = new CloudStorageTemplateHandler(new BoxStorageTemplateHelper());

        findPreference("cloud_account").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Without a network the sign-in is not started and the flag stays false, so
                // onResume stores no account.
                if (NetworkHelper.isNetworkConnected(getActivity())) {
                    // The account is read when the app comes back from the sign-in, in onResume.
                    boxLoginClicked = true;
                    BoxHelper.authenticate(getActivity());
                } else {
                    showSnackbar(getString(R.string.no_internet_connection_short));
                }
                return true;
            }
        });

        findPreference("base_folder").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), FileChooserActivity.class);
                // The chooser browses Box through the singleton. The result goes to the activity,
                // not to this fragment, under BOX_STORAGE_TYPE_CHANGE_REQUEST.
                intent.putExtra("storage_type", BoxStorageData.getInstance());
                intent.putExtra("actionBarTitle", getString(R.string.box_storage));
                getActivity().startActivityForResult(intent, SettingsActivity.BOX_STORAGE_TYPE_CHANGE_REQUEST);
                return true;
            }
        });

        findPreference("sync_now").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Checks run in order: network first, then a chosen base folder. The sync starts
                // only when both pass.
                if (!NetworkHelper.isNetworkConnected(getActivity())) {
                    showSnackbar(getString(R.string.no_internet_connection_short));
                } else if (prefs.getString(BoxStorageData.BASE_FOLDER_STORAGE_LOCATION_PREF_NAME, null) == null) {
                    showSnackbar(getString(R.string.no_base_folder_selected));
                } else {
                    cloudStorageTemplateHandler.syncFiles(getActivity(), getActivity().findViewById(android.R.id.content));
                }
                return true;
            }
        });

        findPreference("remove_account").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Removal runs only from the confirm button; cancel closes the dialog with nothing
                // changed.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.remove_box_account_title)
                        .setMessage(R.string.remove_box_account_msg)
                        .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeAccount();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before storeAccount, so a later resume, such as after a rotation,
        // does not store or announce the login again.
        if (boxLoginClicked) {
            boxLoginClicked = false;
            storeAccount();
        }
        updateSummaries();
    }

    /**
     * Stores the signed-in user as the CloudAccount JSON under "box_email"; a different account
     * drops the previous account's base folder.
     */
    private void storeAccount() {
        // Null when Box has no stored user, for example when the sign-in was abandoned; then
        // nothing is written and the failure snackbar is shown.
        BoxSession session = BoxHelper.getSession(getActivity());
        if (session != null) {
            String email = session.getUser().getLogin();
            SharedPreferences.Editor editor = prefs.edit();
            // A first sign-in also counts as a different account: getAccountEmail returns null,
            // and email.equals(null) is false, so any leftover base folder keys are cleared.
            if (!email.equals(getAccountEmail())) {
                editor.remove(BoxStorageData.BASE_FOLDER_STORAGE_LOCATION_PREF_NAME);
                editor.remove(BoxStorageData.BASE_FOLDER_DISPLAY_PATH_PREF_NAME);
            }
            // The value is a CloudAccount serialized with Gson, which getAccountEmail parses back.
            editor.putString("box_email", new Gson().toJson(new CloudAccount(getString(R.string.box), email))).commit();
        }
        showSnackbar(getString(session != null ? R.string.login_successful : R.string.login_failed));
    }

    private void removeAccount() {
        // The Box session is logged out and any running sync cancelled before the stored account
        // and base folder are removed in one commit.
        BoxHelper.logout(getActivity());
        cloudStorageTemplateHandler.cancelSync(getActivity());

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("box_email");
        editor.remove(BoxStorageData.BASE_FOLDER_STORAGE_LOCATION_PREF_NAME);
        editor.remove(BoxStorageData.BASE_FOLDER_DISPLAY_PATH_PREF_NAME);
        // The app-wide storage type is cleared only when it points at Box, so a selection of
        // another storage stays.
        if (prefs.getString(SettingsActivity.STORAGE_TYPE_SELECTION_PREF_KEY, "").equals(getString(R.string.box_storage_selection_title))) {
            editor.remove(SettingsActivity.STORAGE_TYPE_SELECTION_PREF_KEY);
        }
        editor.commit();

        // Summaries refresh here because the screen stays in front and no onResume follows the
        // dialog.
        updateSummaries();
        showSnackbar(getString(R.string.account_removed));
    }

    private void updateSummaries() {
        String email = getAccountEmail();
        findPreference("cloud_account").setSummary(email != null ? email : getString(R.string.no_account_configured));
        // A stored email alone is not enough; the preferences CloudAccountHelper toggles are
        // enabled only when a live Box session also exists.
        CloudAccountHelper.setPreferencesEnabled(this, email != null && BoxHelper.getSession(getActivity()) != null);

        // Box locations are ids, so the base folder is shown by its display path.
        String displayPath = prefs.getString(BoxStorageData.BASE_FOLDER_DISPLAY_PATH_PREF_NAME, null);
        findPreference("base_folder").setSummary(displayPath != null ? displayPath : getString(R.string.no_base_folder_selected));
    }

    private String getAccountEmail() {
        // Null when no account is stored; otherwise the email comes from the Gson-parsed
        // CloudAccount.
        String cloudAccountJson = prefs.getString("box_email", null);
        return cloudAccountJson != null ? new Gson().fromJson(cloudAccountJson, CloudAccount.class).getEmail() : null;
    }

    private void showSnackbar(String text) {
        // Snackbars attach to the activity's root content view, so the fragment must still be
        // attached to its activity.
        CloudAccountHelper.showSnackbar(getActivity(), getActivity().findViewById(android.R.id.content), text);
    }
}
