package com.zebra.printconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Error dialog with a title, a message and a dismiss button. Its dismissal is passed on to a host
 * activity that implements OnDismissListener.
 */
public class ErrorDialog extends DialogFragment {
    private static final String TITLE_ID = "titleId";
    private static final String MESSAGE_ID = "messageId";

    public static ErrorDialog newInstance(int titleId, int messageId) {
        Bundle args = new Bundle();
        args.putInt(TITLE_ID, titleId);
        args.putInt(MESSAGE_ID, messageId);

        ErrorDialog errorDialog = new ErrorDialog();
        errorDialog.setArguments(args);
        return errorDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setIcon(R.drawable.ic_dialog_error)
                .setTitle(getArguments().getInt(TITLE_ID))
                .setMessage(getArguments().getInt(MESSAGE_ID))
                .setPositiveButton(R.string.dismiss, null);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        final Activity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }
}
