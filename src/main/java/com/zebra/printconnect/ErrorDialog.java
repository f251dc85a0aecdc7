package com.zebra.printconnect;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Error dialog with an icon, a title, a message and a dismiss button. Its dismissal is passed on
 * to a host activity that implements OnDismissListener.
 */
public class ErrorDialog extends NoticeDialog {

    public static ErrorDialog newInstance(int titleId, int messageId) {
        return withArguments(new ErrorDialog(), titleId, messageId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog().setIcon(R.drawable.ic_dialog_error).create();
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
