/*
 * Asks the user to confirm a change of storage type. The caller passes the new type's name in the
 * arguments under STORAGE_TYPE_CHANGED_KEY. Confirming saves that name to default preferences
 * under "storage_type_selection" and shows a snackbar. Cancelling dismisses the dialog and writes
 * nothing.
 */
package com.zebra.printconnect.file;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zebra.printconnect.R;
import com.zebra.printconnect.cloud.CloudAccountHelper;

public class StorageTypeChangeDialog extends DialogFragment {
    public static final String FRAGMENT_TAG = "storage_type_change_dialog";
    public static final String STORAGE_TYPE_CHANGED_KEY = "storageTypeChanged";

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Requires arguments to be set before the dialog is shown; the value is final so both the
        // message and the click handler can use it.
        final String storageTypeChanged = getArguments().getString(STORAGE_TYPE_CHANGED_KEY);
        String storageTypeChangeMessage = String.format(getString(R.string.change_storage_type_message), storageTypeChanged);

        builder.setTitle(R.string.change_storage_type)
                .setMessage(storageTypeChangeMessage)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("storage_type_selection", storageTypeChanged);
                        // apply() commits the change in memory at once and writes it to disk
                        // asynchronously.
                        editor.apply();
                        String storageTypeSetToMessage = String.format(getString(R.string.storage_type_set_to), storageTypeChanged);
                        // The snackbar is attached to the activity's root content view, so it can
                        // appear after the dialog closes.
                        CloudAccountHelper.showSnackbar(getActivity(), getActivity().findViewById(android.R.id.content), storageTypeSetToMessage);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        StorageTypeChangeDialog.this.dismiss();
                    }
                });

        return builder.create();
    }
}
