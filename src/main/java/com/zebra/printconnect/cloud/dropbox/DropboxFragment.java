/*
 * Backs the Dropbox settings screen, with four actions: log in through OAuth2, pick a base folder,
 * sync now and remove the account. Login spans two visits to the screen. The click sets the static
 * dropboxLoginClicked flag and starts authentication. When the user returns, onResume sees the
 * flag, finishes authentication and runs DropboxAccountTask. That task fetches the account and
 * stores it as CloudAccount JSON under "dropbox_email". While the fragment is resumed, changes to
 * that key reach onSharedPreferenceChanged, which updates the account summary.
 */
package com.zebra.printconnect.cloud.dropbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.google.gson.Gson;
import com.zebra.printconnect.NetworkHelper;
import com.zebra.printconnect.R;
import com.zebra.printconnect.SettingsActivity;
import com.zebra.printconnect.cloud.CloudAccount;
import com.zebra.printconnect.cloud.CloudAccountHelper;
import com.zebra.printconnect.cloud.CloudStorageTemplateHandler;
import com.zebra.printconnect.file.FileChooserActivity;

public class DropboxFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static final String TAG = "DROPBOX_FRAGMENT";
	/**
	 * Set in onCreate before anything reads it. The change listener is registered on it only
	 * between onResume and onPause.
	 */
	private SharedPreferences prefs;
	private Preference dropboxAccountPref;
	private Preference baseFolder;
	/**
	 * Wraps a Dropbox template helper and is used here for both sync now and cancelling a sync
	 * when the account is removed.
	 */
	private CloudStorageTemplateHandler cloudStorageTemplateHandler;
	/**
	 * Built on the first request and reused by every later show on this fragment instance.
	 */
	private AlertDialog removeAccountDialog;
	/**
	 * Static, so the flag outlives this fragment instance while the Dropbox authentication screen
	 * is in front.
	 */
	private static boolean dropboxLoginClicked = false;
	/**
	 * Static and true while the remove dialog is meant to be open. The remove and cancel buttons
	 * and a cancel all reset it; onResume shows the dialog again while it is still true.
	 */
	private static boolean dropboxRemoveDialogDisplayed = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Load preferences from XML resource
        addPreferencesFromResource(R.xml.cloud_account_preferences);
        // The preference store must be in place before any click handler or onResume reads from
        // it.
        prefs = getPreferenceManager().getSharedPreferences();
        cloudStorageTemplateHandler = new CloudStorageTemplateHandler(new DropboxStorageTemplateHelper());
        
        // Setup pref categories
        // Setup pref dropbox account
        dropboxAccountPref = this.findPreference("cloud_account");
        dropboxAccountPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	@Override
            public boolean onPreferenceClick(Preference preference) {
        		if (NetworkHelper.isNetworkConnected(getActivity())) {
                	// Set before leaving the app, so the next onResume knows it has to finish
                	// authentication.
                	dropboxLoginClicked = true;
                	
                	// Build a new session for this authentication
                	AndroidAuthSession session = DropboxHelper.buildDropboxSession(getActivity());
                	DropboxAPI<AndroidAuthSession> dbApi = new DropboxAPI<AndroidAuthSession>(session);
                	// Leaves this screen for the Dropbox authentication flow; its outcome is read
                	// back in onResume through finishDropboxAuthentication.
                	dbApi.getSession().startOAuth2Authentication(getActivity());
                	// Stored for now. When the user returns, finishDropboxAuthentication replaces
                	// it with an API built on a fresh session.
                	DropboxHelper.setDbApi(getActivity(), dbApi);
                } else {
                	// Without a network only the snackbar is shown and the login flag stays false,
                	// so onResume does nothing extra.
                	CloudAccountHelper.showSnackbar(getActivity(), getActivity().findViewById(android.R.id.content), getString(R.string.no_internet_connection_short));
        		}
                return true;
            }
        });
        
        // setup pref base folder
        baseFolder = this.findPreference("base_folder");
        baseFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	@Override
            public boolean onPreferenceClick(Preference preference) {
        		Intent intent = new Intent(getActivity(), FileChooserActivity.class);
        		DropboxStorageData dropboxStorageData = DropboxStorageData.getInstance();
        		// The chooser receives the shared DropboxStorageData singleton as the storage it
        		// should browse.
        		intent.putExtra("storage_type", dropboxStorageData);
    			intent.putExtra("actionBarTitle", getResources().getString(R.string.dropbox_storage));
        		// Started from the activity, so the result goes to the activity's onActivityResult
        		// under DROPBOX_STORAGE_TYPE_CHANGE_REQUEST, not to this fragment.
        		getActivity().startActivityForResult(intent, SettingsActivity.DROPBOX_STORAGE_TYPE_CHANGE_REQUEST);
        		
                return true;
            }
        });
        
        // Setup pref category synchronization
        // Setup pref sync now
        Preference syncNow = this.findPreference("sync_now");
        syncNow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	@Override
            public boolean onPreferenceClick(Preference preference) {
        		if (NetworkHelper.isNetworkConnected(getActivity())) {
        			try {
        				String dropboxStorageLocation = prefs.getString("dropbox_storage_location", null);
            			// A null location means no base folder has been chosen, so no sync starts
            			// and the user is asked to choose one.
            			if (dropboxStorageLocation != null) {
            				cloudStorageTemplateHandler.syncFiles(getActivity(), getActivity().findViewById(android.R.id.content));
            			} else {
            				CloudAccountHelper.showSnackbar(getActivity(), getActivity().findViewById(android.R.id.content), getString(R.string.no_base_folder_selected));
            			}
        			} catch (Exception e) {
        				// Any failure while starting the sync is only logged; the click is still
        				// reported as handled.
        				Log.e(TAG, "Sync failed", e);
        			}
        			
                } else {
                	CloudAccountHelper.showSnackbar(getActivity(), getActivity().findViewById(android.R.id.content), getString(R.string.no_internet_connection_short));
        		}
                return true;
            }
        });
        
        // Setup pref category general
        // setup pref remove account
        Preference removeAccount = this.findPreference("remove_account");
        removeAccount.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	@Override
            public boolean onPreferenceClick(Preference preference) {
        		showRemoveAccountDialog();
                return true;
            }
        });
	}
	
	// FRAGMENT LIFECYCLE
    @Override
    public void onResume() {
        super.onResume();
        
        // Check if we should show a dialog
        if (dropboxRemoveDialogDisplayed) {
        	// Brings back a dialog that onPause dismissed; showRemoveAccountDialog sets the flag
        	// to true again.
        	showRemoveAccountDialog();
		}
        
        // Register the listener whenever a key changes
        prefs.registerOnSharedPreferenceChangeListener(this);
        
        if (dropboxLoginClicked) {
        	// Once we get to the app again, set token if we logged in
        	finishDropboxAuthentication();
        	
        	if (DropboxHelper.getDbApi(getActivity()) != null) {
        		new DropboxAccountTask().execute();
        	}
        	// Cleared so that later resumes do not finish authentication again or refetch the
        	// account.
        	dropboxLoginClicked = false;
        }
        
        // Show pref values in summary
        // Account pref
        String cloudAccountDetails = prefs.getString("dropbox_email", null);
        String dropboxEmail = null;
        if (cloudAccountDetails != null) {
        	Gson gson = new Gson();
			CloudAccount cloudAccount = gson.fromJson(cloudAccountDetails, CloudAccount.class);
			dropboxEmail = cloudAccount.getEmail();
        }
        // With no stored email the summary is left as it was, and the enabled state of the
        // preferences is not touched.
        if (dropboxEmail != null) {
        	dropboxAccountPref.setSummary(dropboxEmail);
            CloudAccountHelper.setPreferencesEnabled(this, DropboxHelper.isAccountLinked(getActivity()));
		}
        
        // Base folder pref
        String baseFolderStorageLocation = prefs.getString("dropbox_storage_location", null);
        if (baseFolderStorageLocation != null) {
        	// Only the shown text gains a trailing slash: a stored "/Labels" is displayed as
        	// "/Labels/", and the stored value itself is unchanged.
        	if (!baseFolderStorageLocation.endsWith("/")) {
        		baseFolderStorageLocation = baseFolderStorageLocation + "/";
			}
        	baseFolder.setSummary(baseFolderStorageLocation);
        } else {
        	baseFolder.setSummary(getString(R.string.no_base_folder_selected));
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Unregister the listener whenever a key changes
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        
        // Dismiss dialog
        if (removeAccountDialog != null) {
        	// Dismissing does not fire the cancel listener, so dropboxRemoveDialogDisplayed stays
        	// true.
        	removeAccountDialog.dismiss();
		}
    }
    
    // SHARED PREFERENCES LISTENER
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only "dropbox_email" is handled. When the key is removed, for example by the remove
		// dialog, the summary falls back to "no account configured".
		switch(key) {
	    	case "dropbox_email":
            	String cloudAccountDetails = prefs.getString(key, null);
            	if (cloudAccountDetails != null) {
            		Gson gson = new Gson();
        			CloudAccount cloudAccount = gson.fromJson(cloudAccountDetails, CloudAccount.class);
        			String cloudAccountEmail = cloudAccount.getEmail();
                	dropboxAccountPref.setSummary(cloudAccountEmail);

    			} else {
    				dropboxAccountPref.setSummary(getString(R.string.no_account_configured));
    			}
	    	break;
	    }
	}
	
	/**
	 * Looks up the account that just logged in. onPreExecute reads the previous email on the main
	 * thread, doInBackground calls accountInfo on a worker thread, and onPostExecute stores the
	 * result and compares the two emails.
	 */
	private class DropboxAccountTask extends AsyncTask<Void, Void, DropboxAPI.Account> {
	
		/**
		 * Starts as empty rather than null, so the equals check in onPostExecute works when no
		 * account was stored before. A first login therefore always counts as a new account.
		 */
		private String previousDropboxEmail = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Get previously stored email
			String cloudAccountDetails = prefs.getString("dropbox_email", null);
	        if (cloudAccountDetails != null) {
	        	Gson gson = new Gson();
				CloudAccount cloudAccount = gson.fromJson(cloudAccountDetails, CloudAccount.class);
				previousDropboxEmail = cloudAccount.getEmail();
	        }
		}
	
		@Override
		protected DropboxAPI.Account doInBackground(Void... params) {			
			DropboxAPI.Account account = null;
			DropboxAPI<AndroidAuthSession> dbApi = DropboxHelper.getDbApi(getActivity());
			
			// With no API the task returns null without any snackbar, and onPostExecute writes
			// nothing.
			if (dbApi != null) {
				int snackbarMessageResourceId = R.string.login_successful;
				try {
					account = dbApi.accountInfo();
				} catch (DropboxException e) {
					Log.e(TAG, "Account info is null");
					// On failure the account stays null, so onPostExecute stores nothing and
					// leaves the preferences as they were.
					snackbarMessageResourceId = R.string.login_failed;
				}

		        // The snackbar is view work, so it is shown on the main thread.
		        final int messageResourceId = snackbarMessageResourceId;
		        getActivity().runOnUiThread(new Runnable() {
		        	@Override
		        	public void run() {
		        		CloudAccountHelper.showSnackbar(getActivity(), getActivity().findViewById(android.R.id.content), getString(messageResourceId));
		        	}
		        });
			}
			return account;
		}
	
		@Override
		protected void onPostExecute(DropboxAPI.Account account) {
			super.onPostExecute(account);
			
			SharedPreferences.Editor editor = prefs.edit();
			
			// A null account, whether from no API or a failed lookup, leaves every Dropbox
			// preference unchanged.
			if (account != null) {
				CloudAccount cloudAccount = new CloudAccount(getString(R.string.dropbox), account.email);
				Gson gson = new Gson();
				String jsonAccountDetails = gson.toJson(cloudAccount);
				editor.putString("dropbox_email", jsonAccountDetails);
				editor.apply();

				// Clear storage location and display path from other account if new account was added
				if (!previousDropboxEmail.equals(account.email)) {
					editor.remove(DropboxStorageData.BASE_FOLDER_STORAGE_LOCATION_PREF_NAME);
					editor.remove(DropboxStorageData.BASE_FOLDER_DISPLAY_PATH_PREF_NAME);
					editor.commit();
				}

				// Turns the preferences back on, since the remove dialog turned them off.
				CloudAccountHelper.setPreferencesEnabled(DropboxFragment.this, true);
			}
		}
	}
	
	/**
	 * Builds a fresh session and checks it for a finished authentication result. Only then does it
	 * complete the login and store the credentials; otherwise nothing is stored.
	 */
	private void finishDropboxAuthentication() {
		AndroidAuthSession session = DropboxHelper.buildDropboxSession(getActivity());
		
    	DropboxAPI<AndroidAuthSession> dbApi = new DropboxAPI<AndroidAuthSession>(session);
    	
    	if (session.authenticationSuccessful()) {
			try {
				// Mandatory call to complete the auth
				session.finishAuthentication();
	
				// Store it locally in our app for later use
				DropboxHelper.storeDropboxAuth(getActivity(), session);
			} catch (IllegalStateException e) {
				// The error is only logged, and the API below is still stored, so the account
				// lookup then fails and shows the login-failed snackbar.
				Log.e(TAG, "Error authenticating", e);
			}
		}
    	// Keep the DropboxAPI so that accountInfo can be requested later
		DropboxHelper.setDbApi(getActivity(), dbApi);
	}
	
	/**
	 * The dialog is created once, and every call sets the flag and shows it.
	 */
	private void showRemoveAccountDialog() {
		if (removeAccountDialog == null) {
			removeAccountDialog = new AlertDialog.Builder(getActivity())
			.setIcon(R.drawable.icon_dropbox_logo)
		    .setTitle(R.string.remove_dropbox_account_title)
		    .setMessage(R.string.remove_dropbox_account_msg)
		    .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	// Clear all Dropbox shared preferences
		        	DropboxHelper.deleteDropboxSharedPreferences(getActivity());
		        	
		        	// Clear DropboxAPI and unlink user account
		        	DropboxAPI<AndroidAuthSession> dbApi = DropboxHelper.getDbApi(getActivity());
		        	if (dbApi != null) {
		        		dbApi.getSession().unlink();
					}
		        	// Cleared so that populateFileList and the account task find no API until the
		        	// next login.
		        	DropboxHelper.setDbApi(getActivity(), null);
		        	
		        	// Cancel sync
		        	cloudStorageTemplateHandler.cancelSync(getActivity());
		        	
		        	// Remove Dropbox related preferences
		        	SharedPreferences.Editor editor = prefs.edit();
		        	// Removing the key fires onSharedPreferenceChanged, which sets the account
		        	// summary to "no account configured".
		        	editor.remove("dropbox_email");
		        	editor.remove(DropboxStorageData.BASE_FOLDER_STORAGE_LOCATION_PREF_NAME);
		        	editor.remove(DropboxStorageData.BASE_FOLDER_DISPLAY_PATH_PREF_NAME);
		        	editor.commit();
		        	
		        	// Disable pref categories except account
		        	CloudAccountHelper.setPreferencesEnabled(DropboxFragment.this, false);
		        	
		        	// Check if stored storage selection has the name of this cloud storage and delete it if so
		        	if (prefs.getString("storage_type_selection", "").equals(getResources().getString(R.string.dropbox_storage_selection_title))) {
                        editor.putString("storage_type_selection", null);
                        editor.commit();
		        	}
		        	
		        	// Set directly because onSharedPreferenceChanged handles only the account key,
		        	// not the base folder keys.
		        	baseFolder.setSummary(getResources().getString(R.string.no_base_folder_selected));

		        	dropboxRemoveDialogDisplayed = false;
		        	CloudAccountHelper.showSnackbar(getActivity(), getActivity().findViewById(android.R.id.content), getString(R.string.account_removed));
		        	dialog.dismiss();
		        }
		    })
		    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	dropboxRemoveDialogDisplayed = false;
		            dialog.dismiss();
		        }
		    })
		    // Back or a tap outside cancels the dialog as the cancel button does; the dismiss in
		    // onPause is no cancel, so the flag stays for onResume.
		    .setOnCancelListener(new DialogInterface.OnCancelListener() {
		        @Override
		        public void onCancel(DialogInterface dialog) {
		        	dropboxRemoveDialogDisplayed = false;
		        }
		    })
		    .create();
		}
		
		// Set on every show so that a pause and resume brings the dialog back.
		dropboxRemoveDialogDisplayed = true;
		removeAccountDialog.show();
	}
}
