/*
 * Builds the about dialog: it inflates a layout, fills a version line and a commit hash from the
 * parsed application version string, makes the licenses text open a web page, and wraps the view
 * in a light-themed alert dialog with one dismiss button.
 */
package com.zebra.printconnect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * Defines the about dialog for this application.
 */
public class AboutDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View aboutDialogView = View.inflate(getActivity(), R.layout.about_dialog, null);

        TextView version = (TextView) aboutDialogView.findViewById(R.id.appVersion);
        TextView commitHash = (TextView) aboutDialogView.findViewById(R.id.appCommitHash);

        String applicationVersion = UIHelper.getApplicationVersion(getActivity());
        // The version line and hash are filled only when parsing gave entries; with an empty map
        // both views keep their layout text. Example: VersionMajor 2, VersionMinor 5 and
        // VersionIterative 1 give the about_version string followed by " 2.5.1".
        Map<String, String> versionInfo = UIHelper.parseVersionInfo(applicationVersion);
        if(version != null && !versionInfo.isEmpty()) {
            version.setText(String.format("%s %s.%s.%s",
                    getString(R.string.about_version),
                    versionInfo.get("VersionMajor"),
                    versionInfo.get("VersionMinor"),
                    versionInfo.get("VersionIterative")));
        }
        if (commitHash != null && !versionInfo.isEmpty()) {
            commitHash.setText(versionInfo.get("VersionHash"));
            // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling
            // the tablet value a second time.
            if (TabletConfigurationHelper.isTabletConfiguration(getActivity()))
                commitHash.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.about_dialog_commit_hash_tablet));
        }

        // Unlike the two views above this one is used without a null check, so the layout must
        // contain this id.
        TextView openSourceLicenses = (TextView) aboutDialogView.findViewById(R.id.openSourceLicenses);
        openSourceLicenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fixed web address goes to whatever activity handles ACTION_VIEW, usually a
                // browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/linkos-legal"));
                startActivity(browserIntent);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setView(aboutDialogView)
                .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismissing the fragment also closes the dialog it created.
                        AboutDialogFragment.this.dismiss();
                    }
                });
        return builder.create();
    }
}
