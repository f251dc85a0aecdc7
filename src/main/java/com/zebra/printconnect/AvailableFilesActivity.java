/*
 * Hosts the file list screen. On creation it picks an orientation by device type and adds a
 * RecursiveFileListFragment unless one tagged "available_files_fragment" already exists, as after
 * recreation. Between onResume and onPause it holds NFC foreground dispatch and a registered sync
 * receiver, so NFC intents reach onNewIntent and go to NfcHelper to start a connection. A static
 * field exposes the latest instance to other code until that instance is destroyed.
 */
package com.zebra.printconnect;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zebra.printconnect.cloud.SyncResultReceiver;

public class AvailableFilesActivity extends AppCompatActivity {
    /**
     * Set at the end of onCreate. It holds the most recently created instance until that instance
     * is destroyed.
     */
    public static AvailableFilesActivity availableFilesActivity;
    /**
     * Request code passed when NfcHelper starts a connection activity from an NFC intent.
     */
    public static final int NFC_CONNECTION_REQUEST = 0;
    private final SyncResultReceiver syncResultReceiver = new SyncResultReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.available_files_title);

        // Tablets may rotate freely; phones are locked to portrait.
        if (TabletConfigurationHelper.isTabletConfiguration(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("available_files_fragment");

        // The fragment is built on every create but committed only when no tagged fragment was
        // found, so a restored fragment keeps its state and this new one is dropped.
        final RecursiveFileListFragment rflFragment = new RecursiveFileListFragment();
        Bundle args = new Bundle();
        // The helper travels as a Serializable in the argument bundle, so it is still there when
        // the fragment is recreated.
        args.putSerializable("recursiveFileListHelper", new RecursiveFileListFragment.PhoneRecursiveFileListHelper());
        rflFragment.setArguments(args);

        if (fragment == null) {
            fragmentManager.beginTransaction().replace(
                    android.R.id.content, rflFragment, "available_files_fragment")
                    .commit();
        }

        availableFilesActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NfcHelper.enableForegroundDispatch(this);
        // Paired with unregister in onPause so sync results are received only while this activity
        // is in the foreground.
        syncResultReceiver.register();
    }
     @Override
    protected void onPause() {
        super.onPause();
        NfcHelper.disableForegroundDispatch(this);
        syncResultReceiver.unregister();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here; an instance created later may already have
        // replaced it, and that reference must stay.
        if (availableFilesActivity == this) {
            availableFilesActivity = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        NfcHelper.startConnectionActivity(this, intent, NFC_CONNECTION_REQUEST, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch(item.getItemId()) {
            case android.R.id.home:
                // Up navigation returns to the parent activity declared for this one.
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
