package com.zebra.printconnect.file;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zebra.printconnect.NfcHelper;
import com.zebra.printconnect.TabletConfigurationHelper;

/**
 * FileChooserActivity is a wrapper activity for the FileChooser fragment that displays the a storage
 * type's file structure and allows the user to navigate though the folders and choose a storage
 * location.
 */
public class FileChooserActivity extends AppCompatActivity {

    // The action bar title parameter for the intent
    public static final String ACTION_BAR_TITLE_EXTRA_ID = "actionBarTitle";

    public static final int NFC_CONNECTION_REQUEST = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Modify the behavior of the screen based on the type of device it is being displayed on.
        // If it is a tablet leave the orientation unspecified. If it is not a tablet, lock the
        // orientation to portrait.
        if (TabletConfigurationHelper.isTabletConfiguration(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        FileChooser fileChooser = new FileChooser();

        // Retrieve the parameters sent to the activity that needs to be sent to the fragment.
        Bundle fileChooserIntentParameters = getIntent().getExtras();
        // FileChooser reads STORAGE_TYPE_EXTRA_ID from these extras, so the starting intent must
        // carry it.
        fileChooser.setArguments(fileChooserIntentParameters);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(
                    fileChooserIntentParameters.getString(ACTION_BAR_TITLE_EXTRA_ID));
        }

        FragmentManager fm = getFragmentManager();

        // On recreation the fragment manager restores the tagged fragment with its saved
        // arguments, so a second one is not added and the FileChooser created above goes unused.
        if (fm.findFragmentByTag("file_chooser_fragment") == null) {
            // Add the fragment to the activity's content view
            fm.beginTransaction().
                    replace(android.R.id.content, fileChooser, "file_chooser_fragment").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Foreground NFC dispatch is active only while this screen is resumed; onPause turns it
        // off again.
        NfcHelper.enableForegroundDispatch(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        NfcHelper.disableForegroundDispatch(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Tags delivered to this screen start the connection flow with NFC_CONNECTION_REQUEST.
        NfcHelper.startConnectionActivity(this, intent, NFC_CONNECTION_REQUEST, false);
    }
}
