/*
 * Builds a light-themed AlertDialog from two string resource ids kept in the fragment's arguments.
 * newInstance and each subclass factory go through withArguments, and onCreateDialog goes through
 * buildDialog, which a subclass can extend before calling create().
 */
package com.zebra.printconnect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.StringRes;

/**
 * Dialog with a title, a message and a dismiss button.
 */
public class NoticeDialog extends DialogFragment {
    private static final String TITLE_ID = "titleId";
    private static final String MESSAGE_ID = "messageId";

    public static NoticeDialog newInstance(@StringRes int titleId, @StringRes int messageId) {
        return withArguments(new NoticeDialog(), titleId, messageId);
    }

    /**
     * Generic so a subclass factory gets its own type back; the ids go into arguments, not fields,
     * because the framework restores arguments when it recreates the fragment.
     */
    static <T extends NoticeDialog> T withArguments(T dialog, int titleId, int messageId) {
        Bundle args = new Bundle();
        args.putInt(TITLE_ID, titleId);
        args.putInt(MESSAGE_ID, messageId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog().create();
    }

    /**
     * Package-private so subclasses can add to the builder before create(); it reads both ids from
     * getArguments(), so withArguments must have run first.
     */
    AlertDialog.Builder buildDialog() {
        return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(getArguments().getInt(TITLE_ID))
                .setMessage(getArguments().getInt(MESSAGE_ID))
                .setPositiveButton(R.string.dismiss, null);
    }
}
