/*
 * Shows a status dialog whose icon and title come from resource ids stored in its arguments, with
 * a shared connection layout as content. Callers create it through newInstance and, since it is
 * not cancelable, must dismiss it themselves.
 */
package com.zebra.printconnect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

public class ConnectionStatusDialog extends DialogFragment {
    private static final String ICON_ID = "iconId";
    private static final String TITLE_ID = "titleId";

    /**
     * Ids kept in the arguments bundle can still be read in onCreateDialog after the fragment is
     * recreated.
     */
    public static ConnectionStatusDialog newInstance(int iconId, int titleId) {
        Bundle args = new Bundle();
        args.putInt(ICON_ID, iconId);
        args.putInt(TITLE_ID, titleId);

        ConnectionStatusDialog csd = new ConnectionStatusDialog();
        csd.setArguments(args);
        // The back key and outside touches do not close the dialog.
        csd.setCancelable(false);

        return csd;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int iconId = getArguments().getInt(ICON_ID);
        int titleId = getArguments().getInt(TITLE_ID);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setIcon(iconId)
                .setTitle(titleId)
                .setView(View.inflate(getActivity(), R.layout.connection_dialog_fragment, null));

        return builder.create();
    }
}
