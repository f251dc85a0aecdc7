/*
 * Carries the activity that should show the connection dialog and whether the printer involved
 * uses Bluetooth.
 */
package com.zebra.printconnect.event;

import android.app.Activity;

/**
 * Class to notify UI to display the connection dialog
 */
public class ShowConnectionDialogEvent {
    /**
     * The constructor always overwrites this default.
     */
    private boolean isBluetoothPrinter = false;
    private Activity activity;

    public ShowConnectionDialogEvent(Activity activity, boolean isBluetoothPrinter) {
        this.activity = activity;
        this.isBluetoothPrinter = isBluetoothPrinter;
    }

    public boolean isBluetoothPrinter() { return this.isBluetoothPrinter; }

    public Activity getActivity() { return this.activity; }
}
