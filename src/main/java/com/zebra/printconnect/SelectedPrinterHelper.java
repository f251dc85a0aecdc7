/*
 * Handles the outcome of a printer connection attempt and manages the connecting and error
 * dialogs. handleSelectedPrinterEvent resolves the real activity. For a connected, supported
 * printer it stores the printer and either finishes the manual-add screen or shows the dashboard.
 * Otherwise it shows an error dialog, clears the selection and, on the main screen, switches to
 * the no-printer view. Dialogs are found by fixed fragment tags, and showing one removes the
 * earlier one with that tag in the same transaction.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;

import com.zebra.printconnect.event.SelectedPrinterEvent;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;

public class SelectedPrinterHelper {

    public static void handleSelectedPrinterEvent(SelectedPrinterEvent printerConnectEvent) {

        Activity selectedPrinterEventActivity = getCallingActivity(printerConnectEvent);
        DiscoveredPrinter selectedPrinter = printerConnectEvent.getSelectedPrinter();

        // Success needs both a connection and a supported model; if either is missing, the error
        // path runs and builds a ConnectionResult so the dialog can tell the cases apart.
        if (printerConnectEvent.getConnectionResult() &&
                printerConnectEvent.isPrinterSupported()) {
            setSelectedPrinter(selectedPrinterEventActivity.getApplicationContext(), selectedPrinter);
            // The manual-add screen closes itself and asks the main screen to close its drawer on
            // the next update. Any other activity goes to showSelectedPrinterDashboard, which
            // casts it to MainActivity.
            if (selectedPrinterEventActivity instanceof ManualAddPrinterActivity) {
                MainActivity.setCloseDrawerOnUpdate(true);
                selectedPrinterEventActivity.finish();
            } else {
                showSelectedPrinterDashboard(selectedPrinterEventActivity);
            }
            dismissConnectionDialog(selectedPrinterEventActivity);
        } else {
            boolean isBluetoothDevice = selectedPrinter instanceof DiscoveredPrinterBluetooth;
            ConnectionResult connectionResult = new ConnectionResult(isBluetoothDevice, printerConnectEvent.getConnectionResult(), printerConnectEvent.isPrinterSupported());
            showConnectionErrorDialog(selectedPrinterEventActivity, connectionResult);
            if (selectedPrinterEventActivity instanceof MainActivity) {
                if (printerConnectEvent.getGroupPosition() == PrinterDrawerExpandableListAdapter.RECENTLY_SELECTED_GROUP_ID) {
                    SelectedPrinterManager.setSelectedPrinter(selectedPrinterEventActivity.getApplicationContext(), selectedPrinter);
                }
                //Show the no printer selected fragment
                MainActivity mainActivity = (MainActivity) selectedPrinterEventActivity;
                mainActivity.showNoPrinterSelectedFragment();
            }

            // The selection is cleared after the error dialog and screen change; both branches end
            // by dismissing the connecting dialog.
            setSelectedPrinter(selectedPrinterEventActivity.getApplicationContext(), null);
            dismissConnectionDialog(selectedPrinterEventActivity);
        }
    }

    private static Activity getCallingActivity(SelectedPrinterEvent printerConnectEvent) {
        Activity selectedPrinterEventActivity = printerConnectEvent.getActivity();
        // An activity implementing ActivityInterface is replaced by the instance it reports, and
        // that instance is the one used for finishing, casting and dialogs.
        if (selectedPrinterEventActivity instanceof ActivityInterface)
            selectedPrinterEventActivity = ((ActivityInterface) selectedPrinterEventActivity).getInstance();
        return selectedPrinterEventActivity;
    }

    /**
     * Stores the printer, persists the history, then notifies the drawer's static adapter so its
     * list redraws; that adapter must already exist when this runs.
     */
    public static void setSelectedPrinter(Context context, DiscoveredPrinter printer) {
        SelectedPrinterManager.setSelectedPrinter(context, printer);
        SelectedPrinterManager.storePrinterHistoryInPreferences(context);
        DrawerFragment.expandableAdapter.notifyDataSetChanged();
    }

    /**
     * The activity must be a MainActivity, or the cast throws.
     */
    public static void showSelectedPrinterDashboard(Activity activity) {
        //Show the dashboard fragment for the selected printer
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.showSelectedPrinterFragment();
        mainActivity.closeDrawer();
    }

    public static void dismissConnectionDialog(Activity activity) {
        //Dismiss the connecting dialog
        ConnectionStatusDialog connectionStatusFragment =
                (ConnectionStatusDialog) activity.getFragmentManager().findFragmentByTag("connection_status_dialog");
        if (connectionStatusFragment != null) {
            connectionStatusFragment.dismiss();
        }
    }

    public static ConnectionStatusDialog showConnectionDialog(Activity activity, boolean isBluetooth) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ConnectionStatusDialog connectionStatusFragment =
                (ConnectionStatusDialog) activity.getFragmentManager().findFragmentByTag("connection_status_dialog");
        if (connectionStatusFragment != null)
            ft.remove(connectionStatusFragment);

        // Defaults to the search icon and text; a Bluetooth connection gets the pairing icon and
        // text instead.
        int iconResId = R.drawable.icon_search_gray;
        int statusResId = R.string.searching_for_printer;
        if (isBluetooth) {
            iconResId = R.drawable.icon_bluetooth_gray;
            statusResId = R.string.pairing_with_printer;
        }

        connectionStatusFragment = ConnectionStatusDialog.newInstance(iconResId, statusResId);
        connectionStatusFragment.show(ft, "connection_status_dialog");
        return connectionStatusFragment;
    }

    public static void showConnectionErrorDialog(Activity activity, ConnectionResult connectionResult) {
        //Show the connection error dialog
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ErrorDialog errorDialog =
                (ErrorDialog) activity.getFragmentManager().findFragmentByTag("error_dialog");
        if (errorDialog != null)
            ft.remove(errorDialog);

        int errorDialogTitleResId = R.string.printer_not_found;
        int errorDialogMessageResId = R.string.connection_error_message;

        // Connected but unsupported gives the selection-error title and model-not-supported
        // message. Otherwise a Bluetooth device gets the pairing title, with the radio-denied
        // message when the Bluetooth check is false and the generic message when it is true. Any
        // other failure keeps printer-not-found with the generic message.
        if (connectionResult.getConnectionResult() && !connectionResult.isPrinterSupported()) {
            //Error dialog about unsupported printer model
            errorDialogTitleResId = R.string.printer_selection_error;
            errorDialogMessageResId = R.string.printer_model_not_supported;
        } else if (connectionResult.isBluetooth()) {
            //Error dialog about Bluetooth access denied
            if (!connectionResult.getBluetoothEnabledResult()) {
                errorDialogTitleResId = R.string.pairing_error;
                errorDialogMessageResId = R.string.bluetooth_radio_denied_error_message;
            } else
                errorDialogTitleResId = R.string.pairing_error;
        }

        errorDialog = ErrorDialog.newInstance(errorDialogTitleResId, errorDialogMessageResId);

        errorDialog.show(ft, "error_dialog");
    }

}
