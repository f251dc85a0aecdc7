/*
 * Shows a single screen holding the manual printer entry fragment. It is locked to portrait except
 * on tablets, and the home button finishes it. Like the main screen, it publishes itself through a
 * static field on resume and enables NFC foreground dispatch only while resumed. It routes NFC
 * intents and dialog dismissal to the shared helpers.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class ManualAddPrinterActivity extends AppCompatActivity implements ActivityInterface, DialogInterface.OnDismissListener {

    /**
     * Set in onResume and returned by getInstance; it is null before the first resume.
     */
    private static Activity manualAddPrinterActivity;
    /**
     * Request code handed to NfcHelper when an NFC intent arrives.
     */
    public static final int NFC_CONNECTION_REQUEST = 0;

    @Override
    public void onDismiss(DialogInterface dialog) {
        SelectedPrinterHelper.dismissConnectionDialog(this);
    }

    @Override
    public Activity getInstance() {
        return manualAddPrinterActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TabletConfigurationHelper.isTabletConfiguration(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setTitle(R.string.manually_select_printer);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Add the manual add printer fragment if not already present
        final FragmentManager fragmentManager = getFragmentManager();
        final Fragment findPrinterFragment = fragmentManager.findFragmentByTag("add_printer_fragment");
        // A new fragment is built on every create but committed only when no fragment has the tag.
        // A recreated activity therefore keeps the one the fragment manager restored.
        final ManualAddPrinterFragment newFragment = new ManualAddPrinterFragment();

        if (findPrinterFragment == null) {
            fragmentManager.beginTransaction().replace(android.R.id.content, newFragment, "add_printer_fragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button finishes the activity, returning to whichever activity started it
                // rather than to a declared parent.
                this.finish();
                itemSelected = true;
                break;
            default:
                itemSelected =  super.onOptionsItemSelected(item);
        }
        return itemSelected;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ManualAddPrinterActivity.manualAddPrinterActivity = this;

        // Enabled here and disabled in onPause, matching the foreground-only window the platform
        // allows for dispatch.
        NfcHelper.enableForegroundDispatch(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcHelper.disableForegroundDispatch(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Follows the same NFC path as MainActivity, but with false as the last argument.
        NfcHelper.startConnectionActivity(this, intent, NFC_CONNECTION_REQUEST, false);
    }
}
