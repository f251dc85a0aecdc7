/*
 * Hosts the app's preference screen and handles the steps that change the storage type. The
 * activity sets orientation, adds SettingsFragment once, keeps NFC foreground dispatch and a sync
 * receiver active only while resumed, and swaps in cloud account fragments when a preference asks
 * for one. The fragment builds the storage-type choices from the cloud accounts stored in shared
 * preferences and refreshes summaries on resume and on preference changes. Picking a local folder
 * starts FileChooserActivity from the activity; its result comes back to onActivityResult, which
 * calls promptStorageTypeChange to show a confirmation dialog only when the chosen type differs
 * from the stored one.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.zebra.printconnect.cloud.CloudAccount;
import com.zebra.printconnect.cloud.SyncResultReceiver;
import com.zebra.printconnect.file.FileChooserActivity;
import com.zebra.printconnect.file.FileSetupHelper;
import com.zebra.printconnect.file.FileType;
import com.zebra.printconnect.file.LocalStorageData;
import com.zebra.printconnect.file.StorageTypeChangeDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A preference activity that allows user to adjust general settings.
 */
public class SettingsActivity extends AppCompatActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    /**
     * Holds the selected storage type's display title, the same string shown in the list, not a
     * separate code.
     */
    public static final String STORAGE_TYPE_SELECTION_PREF_KEY = "storage_type_selection";
    /**
     * Request codes for folder choosers, one per storage type, matched in onActivityResult.
     */
    public static final int LOCAL_STORAGE_TYPE_CHANGE_REQUEST = 0;
    public static final int DROPBOX_STORAGE_TYPE_CHANGE_REQUEST = 1;
    public static final int BOX_STORAGE_TYPE_CHANGE_REQUEST = 2;
    public static final int NFC_CONNECTION_REQUEST = 3;
    /**
     * Result code set on the activity when error reporting is switched on, read by whichever
     * screen started this one.
     */
    public static final int UPDATE_ERROR_REPORTING = 1200;
    /**
     * Registered in onResume and unregistered in onPause, so sync results are received only while
     * this screen is in front.
     */
    private final SyncResultReceiver syncResultReceiver = new SyncResultReceiver(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets may rotate freely; phones are held in portrait.
        if (TabletConfigurationHelper.isTabletConfiguration(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("settings_fragment");
        // On recreation the fragment manager has already restored the fragment, so adding it again
        // would stack a second copy.
        if (fragment == null) {
            fm.beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment(), "settings_fragment")
                    .commit();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        NfcHelper.enableForegroundDispatch(this);
        // Both registrations are undone in onPause, keeping the pair balanced over each resume and
        // pause.
        syncResultReceiver.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcHelper.disableForegroundDispatch(this);
        syncResultReceiver.unregister();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Hands NFC intents received while in the foreground to the connection flow, using
        // NFC_CONNECTION_REQUEST as its request code.
        NfcHelper.startConnectionActivity(this, intent, NFC_CONNECTION_REQUEST, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful folder choice prompts a change, and it names the chosen folder's
        // storage type as the new type.
        if (requestCode == LOCAL_STORAGE_TYPE_CHANGE_REQUEST && resultCode == RESULT_OK) {
            promptStorageTypeChange(this, getString(R.string.local_storage_selection_title));
        } else if (requestCode == DROPBOX_STORAGE_TYPE_CHANGE_REQUEST && resultCode == RESULT_OK) {
            promptStorageTypeChange(this, getString(R.string.dropbox_storage_selection_title));
        } else if (requestCode == BOX_STORAGE_TYPE_CHANGE_REQUEST && resultCode == RESULT_OK) {
            promptStorageTypeChange(this, getString(R.string.box_storage_selection_title));
        }
    }

    /**
     * Opens a preference's android:fragment (the cloud account screens) in place of the settings,
     * closing the cloud storage screen it was picked from.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // The nested cloud storage screen shows as its own dialog, which would otherwise stay
        // above the new fragment.
        Dialog cloudStorageDialog = ((PreferenceScreen) caller.findPreference("cloud_storage")).getDialog();
        if (cloudStorageDialog != null) cloudStorageDialog.dismiss();
        // Added to the back stack so Back returns to the settings list.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, Fragment.instantiate(this, pref.getFragment(), pref.getExtras()))
                .addToBackStack(null)
                .commit();
        return true;
    }


    /**
     * Shows the change dialog only when the new title differs from the stored one. With no stored
     * value the default is an empty string, so any non-empty title prompts.
     */
    public static void promptStorageTypeChange(Activity activity, String storageTypeSelection) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String currentStorageTypeSelection = prefs.getString(STORAGE_TYPE_SELECTION_PREF_KEY, "");
        if (!currentStorageTypeSelection.equals(storageTypeSelection)) {
            Bundle bundle = new Bundle();
            // The dialog reads the new storage type from this argument.
            bundle.putString("storageTypeChanged", storageTypeSelection);
            StorageTypeChangeDialog storageTypeChangeDialog = new StorageTypeChangeDialog();
            storageTypeChangeDialog.setArguments(bundle);
            storageTypeChangeDialog.show(activity.getFragmentManager(), "storage_type_change_dialog");
        }
    }


    /**
     * A fragment that displays the general settings.
     */
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        private SharedPreferences prefs;

        private ListPreference storageTypePreference;
        /**
         * Rebuilt on each call to configureStorageTypeArrays, so it reflects the cloud accounts
         * present at that time.
         */
        private List<CharSequence> storageTypes;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getActivity().setTitle(getResources().getString(R.string.settings_title));
            addPreferencesFromResource(R.xml.preferences);

            prefs = getPreferenceManager().getSharedPreferences();
            storageTypePreference = (ListPreference) findPreference(STORAGE_TYPE_SELECTION_PREF_KEY);
            // Entries must be set before the value, so the stored selection can be matched against
            // the current list.
            configureStorageTypeArrays(storageTypePreference);
            configureStorageTypePreference(storageTypePreference);

            PreferenceScreen localStorageLocation = (PreferenceScreen) findPreference("local_storage_location");
            localStorageLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), FileChooserActivity.class);
                    intent.putExtra("storage_type", LocalStorageData.getInstance());
                    intent.putExtra("actionBarTitle", getResources().getString(R.string.local_storage_pref_title));
                    // Started from the activity, not the fragment, so the result reaches
                    // SettingsActivity.onActivityResult with this request code.
                    getActivity().startActivityForResult(intent, LOCAL_STORAGE_TYPE_CHANGE_REQUEST);
                    return true;
                }
            });
            
            CheckBoxPreference errorReportingCheckbox = (CheckBoxPreference) findPreference(getString(R.string.error_reporting_enabled));
            errorReportingCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    // Turning reporting on only marks the activity result; turning it off shows a
                    // notice dialog.
                    final boolean isErrorReportingOn = ((Boolean) newValue).booleanValue();
                    if (isErrorReportingOn) {
                        getActivity().setResult(UPDATE_ERROR_REPORTING);
                    } else {
                        UIHelper.showNoticeDialog(getActivity(), R.string.error_reporting_disable_confirmation, R.string.error_reporting_disable_confirmation_message);
                    }

                    // Returning true saves the new checkbox state in both cases.
                    return true;
                }
            });

        }


        @Override
        public void onResume() {
            super.onResume();

            // Paired with the unregister in onPause so changes update the summary only while
            // visible.
            prefs.registerOnSharedPreferenceChangeListener(this);

            // Rebuilt on resume because cloud accounts may have been added or removed in the
            // account screens.
            configureStorageTypeArrays(storageTypePreference);
            configureStorageTypePreference(storageTypePreference);

            Preference localStorageLocationPreference = findPreference("local_storage_location");
            if (localStorageLocationPreference != null) {
                String currentPath = prefs.getString("local_storage_location", null);
                // The summary is left unchanged when no folder has been chosen yet.
                if (currentPath != null)
                    localStorageLocationPreference.setSummary(FileSetupHelper.buildDisplayPath(currentPath, FileType.DIRECTORY_UP));
            }

            PreferenceScreen cloudStorage = (PreferenceScreen) findPreference("cloud_storage");
            // Without a connection the cloud storage screen is disabled and its summary asks the
            // user to check settings.
            if (!NetworkHelper.isNetworkConnected(getActivity())) {
                cloudStorage.setSummary(String.format(getString(R.string.no_internet_connection_found), getString(R.string.check_settings)));
                cloudStorage.setEnabled(false);
            } else {
                ArrayList<String> cloudAccountJsonList = new ArrayList<String>();
                // Each cloud account is stored as JSON under its email key; a missing key yields
                // null and is skipped below.
                cloudAccountJsonList.add(prefs.getString("dropbox_email", null));
                cloudAccountJsonList.add(prefs.getString("box_email", null));
                String cloudAccountSummary = "";

                for (String cloudAccountJson : cloudAccountJsonList) {
                    if (cloudAccountJson != null) {
                        CloudAccount cloudAccount = new Gson().fromJson(cloudAccountJson, CloudAccount.class);
                        // Names are comma-joined: with both accounts stored the summary reads both
                        // service names, separated by a comma, followed by the postfix string.
                        if (cloudAccountSummary.length() > 0) {
                            cloudAccountSummary += ", ";
                        }
                        cloudAccountSummary += cloudAccount.getServiceName();
                    }
                }

                if (cloudAccountSummary.length() > 0) {
                    cloudAccountSummary += " " + getString(R.string.cloud_storage_line_item_postfix);
                    cloudStorage.setSummary(cloudAccountSummary);
                } else {
                    //no accounts are setup
                    cloudStorage.setSummary(getString(R.string.cloud_storage_pref_summary));
                }

                cloudStorage.setEnabled(true);
            }
        }


        @Override
        public void onPause() {
            super.onPause();
            // Stops change callbacks once the fragment is no longer visible.
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }


        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the storage-type key refreshes the list's value and summary; other keys are
            // ignored.
            if (key.equals(STORAGE_TYPE_SELECTION_PREF_KEY))
                configureStorageTypePreference(storageTypePreference);
        }


        /**
         * The built-in and local types are always offered; each cloud type is added only when its
         * account JSON is stored.
         */
        private void configureStorageTypeArrays(ListPreference listPreference) {
            // setup the list preference
            storageTypes = new ArrayList<CharSequence>();
            storageTypes.add(getResources().getString(R.string.zebra_storage_selection_title));
            storageTypes.add(getResources().getString(R.string.local_storage_selection_title));

            if (prefs.getString("dropbox_email", null) != null)
                storageTypes.add(getResources().getString(R.string.dropbox_storage_selection_title));

            if (prefs.getString("box_email", null) != null)
                storageTypes.add(getResources().getString(R.string.box_storage_selection_title));

            CharSequence[] csStorageTypes = storageTypes.toArray(new CharSequence[storageTypes.size()]);
            listPreference.setEntries(csStorageTypes);
            // Entries and values are the same titles, so the saved selection is the display title
            // that promptStorageTypeChange compares against.
            listPreference.setEntryValues(csStorageTypes);
        }


        private void configureStorageTypePreference(ListPreference listPreference) {
            // With nothing stored the value is set to null and the summary shows the no-selection
            // text.
            String newStorageTypeSelection = prefs.getString(STORAGE_TYPE_SELECTION_PREF_KEY, null);
            String summary = newStorageTypeSelection != null ? newStorageTypeSelection :
                    getString(R.string.no_storage_type_selected);
            listPreference.setValue(newStorageTypeSelection);
            listPreference.setSummary(summary);

        }

    }

}
