/*
 * Checks that the About menu item opens a dialog fragment tagged about_dialog showing the version
 * and commit text, and that its licences entry starts a view intent. App state is reset first. The
 * main looper is idled after the menu click so the queued fragment transaction has run before the
 * dialog is looked up; the started intent is then read back from the activity's shadow.
 */
package com.zebra.printconnect;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsVersionAndCommitFromVersionNameAndLinksLicences() throws Exception {
        TestPrinter.resetApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.about_dialog);
        // Fragment transactions are posted to the main looper, so without idling here
        // findFragmentByTag may not find the dialog yet.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("about_dialog")).getDialog();
        assertEquals("Version 1.0.0", ((TextView) dialog.findViewById(R.id.appVersion)).getText().toString());
        assertEquals("a495667", ((TextView) dialog.findViewById(R.id.appCommitHash)).getText().toString());
        dialog.findViewById(R.id.openSourceLicenses).performClick();
        // getNextStartedActivity returns the intent the licences click recorded; both its action
        // and its data string must match.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vendor.example/linkos-legal", browser.getDataString());
    }
}
