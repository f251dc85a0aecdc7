/*
 * Runs the printer connection started by an NFC scan. The tag's first record payload goes to
 * printer discovery in a background task, and every dialog change is posted as a message to a
 * shared static handler. The handler is bound to the current activity on resume, paused on pause
 * and unbound on destroy, so messages sent while the activity is away are held by the pause
 * handler until it returns. The task closes and clears any previous printer, picks one found
 * printer, may wait for the user to enable Bluetooth, then stores the selection and posts the
 * result dialog.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Window;

import com.zebra.printconnect.cloud.CloudAccountHelper;
import com.zebra.printconnect.cloud.SyncResultReceiver;
import com.zebra.printconnect.print.ConnectionDecorator;
import com.zebra.printconnect.print.NoPrinterSelectedException;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.UrlPrinterDiscoverer;

/**
 * This activity provides a screen for the user to see
 * printer connection status as well as a dialog upon
 * completion, indicating success or failure.  The connection
 * screen shows progress (e.g. searching, pairing, etc.), an image,
 * and a message.  This information updates as printer connection
 * progresses.
 *
 * The printer is found from the data of a scanned NFC tag; a network
 * printer is preferred over a Bluetooth one.
 */
public class NfcConnectionActivity extends Activity implements DialogInterface.OnDismissListener {

    private static final String TAG = "NFC_CONN_ACTIVITY";
    /**
     * Registered on resume and unregistered on pause, so it listens only while the activity is in
     * the foreground.
     */
    private final SyncResultReceiver syncResultReceiver = new SyncResultReceiver(this);

    /**************************************************************

     Intent extra data (used to identify resources for
     connection updates)

     **************************************************************/
    public static final String ICON_RESOURCE_ID = "iconResourceId";
    /**
     * Bundle keys that updateNfcConnectionDialog reads to choose the icon and title of the status
     * dialog.
     */
    public static final String TITLE_RESOURCE_ID = "titleResourceId";

    /**************************************************************

     Message data typically received from NfcAsyncTask

     **************************************************************/
    static final int MSG_CONNECTION_RESULT_DIALOG = 10;
    /**
     * Message codes dispatched in processMessage: the result code carries the final outcome, the
     * dialog code shows the first searching dialog, and the update code replaces it with the icon
     * and title in the message data.
     */
    static final int MSG_NFC_CONNECTION_DIALOG = 12;
    static final int MSG_UPDATE_NFC_CONNECTION_DIALOG = 13;

    /**
     * Static, so messages posted by a task outlive a recreated activity; whichever instance
     * resumed last receives them.
     */
    public static DialogMessageHandler handler = new DialogMessageHandler();

    /**************************************************************

     Activity request codes.

     **************************************************************/
    static final int REQUEST_ENABLE_BT = 1;

    /**
     * Set by onActivityResult on the main thread and polled by enableBluetoothRadio on the task's
     * thread, hence volatile.
     */
    private volatile boolean bluetoothEventReceived = false;

    /**
     * Starts true and only turns false, when the user cancels the enable-Bluetooth request; the
     * failure bundle reports it.
     */
    private boolean bluetoothEnabledResult = true;

    /**
     * Written by the task in the background and read in onPostExecute; it becomes true only for a
     * Link-OS printer without APL enabled.
     */
    private boolean isPrinterSupported = false;

    static class DialogMessageHandler extends ActivityPauseHandler {

        protected Activity activity;

        final void setActivity(final Activity activity) {
            this.activity = activity;
        }

        @Override
        protected final boolean storeMessage(Message message) {
            // Answers true for every message, so the pause handling excludes no message code.
            return true;
        }

        @Override
        protected final void processMessage(final Message msg) {
            // With no bound activity the message is dropped, because every branch needs an
            // activity for fragments or results.
            if (activity != null) {
                switch (msg.what) {
                    case MSG_CONNECTION_RESULT_DIALOG:
                        Bundle data = msg.getData();
                        ConnectionResult connectionResult = new ConnectionResult(data);

                        // Success needs a supported printer and a successful connection. Otherwise
                        // the status dialog is closed and an error dialog is built from the same
                        // result.
                        if (connectionResult.isPrinterSupported() && connectionResult.getConnectionResult()) {
                            activity.setResult(RESULT_OK);
                            // This key is the same string as NfcHelper.LAUNCHED_FROM_DASHBOARD,
                            // which onPostExecute sets only on success. When launched from the
                            // dashboard, the activity finishes with RESULT_OK instead of showing
                            // the connected dialog.
                            if (data.getBoolean("launchedFromDashboard")) {
                                activity.finish();
                            } else {
                                dismissNfcConnectionDialog();
                                PrinterConnectedDialog newFragment = new PrinterConnectedDialog();
                                newFragment.show(activity.getFragmentManager(), "printer_connected_dialog");
                            }
                        } else {
                            activity.setResult(RESULT_CANCELED);
                            dismissNfcConnectionDialog();
                            SelectedPrinterHelper.showConnectionErrorDialog(activity, connectionResult);
                        }
                        break;
                    case MSG_NFC_CONNECTION_DIALOG:
                        showNfcConnectionDialog();
                        break;
                    case MSG_UPDATE_NFC_CONNECTION_DIALOG:
                        updateNfcConnectionDialog(msg.getData());
                        break;
                }
            }
        }

        private void dismissNfcConnectionDialog() {
            FragmentManager fm = activity.getFragmentManager();
            // The status dialog always uses the tag connection_status_dialog, so this finds
            // whichever one the show or update method added last.
            ConnectionStatusDialog connectionFragment = (ConnectionStatusDialog) fm.findFragmentByTag("connection_status_dialog");
            if (connectionFragment != null) {
                connectionFragment.dismiss();
            }
        }

        private void updateNfcConnectionDialog(Bundle bundle) {

            int iconResourceId = bundle.getInt(ICON_RESOURCE_ID);
            int titleResourceId = bundle.getInt(TITLE_RESOURCE_ID);

            FragmentManager fm = activity.getFragmentManager();
            // Removing the old dialog and showing the new one in one transaction swaps them, so
            // two dialogs never share the tag.
            FragmentTransaction ft = fm.beginTransaction();
            ConnectionStatusDialog connectionFragment = (ConnectionStatusDialog) fm.findFragmentByTag("connection_status_dialog");
            if (connectionFragment != null) {
                ft.remove(connectionFragment);
            }
            ConnectionStatusDialog fragment = ConnectionStatusDialog.newInstance(iconResourceId, titleResourceId);
            fragment.show(ft, "connection_status_dialog");
        }

        private void showNfcConnectionDialog() {

            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ConnectionStatusDialog connectionFragment = (ConnectionStatusDialog) fm.findFragmentByTag("connection_status_dialog");
            if (connectionFragment != null) {
                ft.remove(connectionFragment);
            }
            // First state of the flow: a searching icon and title, which updateNfcConnectionDialog
            // replaces when pairing starts.
            ConnectionStatusDialog fragment = ConnectionStatusDialog.newInstance(R.drawable.icon_search_gray, R.string.searching_for_printer);
            fragment.show(ft, "connection_status_dialog");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TabletConfigurationHelper.isTabletConfiguration(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_nfc_connection_layout);

        // A restored instance skips this, so a rotation does not post a second searching dialog.
        if (savedInstanceState == null) {
            handler.sendMessage(handler.obtainMessage(MSG_NFC_CONNECTION_DIALOG));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.pause();
        syncResultReceiver.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();

        handler.setActivity(this);
        handler.resume();
        syncResultReceiver.register();

        // Runs on every resume, but processNfcScan removes the NDEF extra after starting a task,
        // so the same scan is not processed twice.
        processNfcScan(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.setActivity(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new tag delivered to the running instance starts its own connection task.
        processNfcScan(intent);
    }

    private void processNfcScan(Intent intent) {

        Parcelable[] parcelable = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (null != parcelable && parcelable.length > 0) {
            NdefMessage msg = (NdefMessage) parcelable[0];

            // Only the first record of the first NDEF message is used; its payload bytes are
            // decoded with the platform default charset into the string given to discovery.
            String nfcString = new String(msg.getRecords()[0].getPayload());

            boolean launchedFromDashboard = intent.getBooleanExtra(NfcHelper.LAUNCHED_FROM_DASHBOARD, false);
            NfcAsyncTask findNfcTask = new NfcAsyncTask(nfcString, launchedFromDashboard);
            findNfcTask.execute();

            intent.removeExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        }
    }

    /**
     * Blocks the calling thread, polling every 100 ms, until onActivityResult marks the request as
     * answered. It is called from the task's doInBackground, so the main thread stays free to
     * deliver that result.
     */
    private void enableBluetoothRadio() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        while (!bluetoothEventReceived) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                ; // pass
            }
        }
        // Reset so a later request waits for its own result.
        bluetoothEventReceived = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Any answer to the enable request releases the waiting thread; only a cancel
                // changes bluetoothEnabledResult.
                bluetoothEventReceived = true;
                if (resultCode == RESULT_CANCELED) {
                    bluetoothEnabledResult = false;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Finishes the activity when a dialog that reports to it is dismissed.
        finish();
    }

    private class NfcAsyncTask extends AsyncTask<Void, DiscoveredPrinter, Boolean> {

        private volatile boolean discoveryComplete = false;

        /**
         * Written by the discovery callbacks, then read after the wait loop in doInBackground and
         * again in onPostExecute.
         */
        DiscoveredPrinter preferredPrinter = null;

        private final String nfcData;
        private boolean launchedFromDashboard;

        NfcAsyncTask(String nfcData, boolean launchedFromDashboard) {
            this.nfcData = nfcData;
            this.launchedFromDashboard = launchedFromDashboard;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean connectionResult = false;

            try {
                // Any open connection is closed and the selection cleared before discovery. The
                // exception only means nothing was selected, so there is nothing to close.
                ConnectionDecorator decoratedConnection = SelectedPrinterManager.getPrinterConnection();
                SelectedPrinterManager.setSelectedPrinter(getApplicationContext(), null);
                Log.i("Closer", "Bump event closing existing connection");
                decoratedConnection.closeUnderlyingConnection();
            } catch (NoPrinterSelectedException npse) {
            }

            try {
                // Use the UrlPrinterDiscoverer because it is dispatched to the appropriate discoverer based upon the input parameters.
                // If it is something like bt://12:34:56:78 init the Bluetooth discoverer, tcp://192.168.1.54:9100 the Network discoverer, etc
                UrlPrinterDiscoverer.findPrinters(nfcData, new DiscoveryHandler() {

                    @Override
                    public void foundPrinter(DiscoveredPrinter printer) {
                        // The first printer found is kept unless it is Bluetooth and a network
                        // printer turns up later. So when both kinds are found, the network one
                        // wins whatever the order, and among several network printers the first
                        // stays.
                        if (preferredPrinter == null) {
                            preferredPrinter = printer;
                        } else if (preferredPrinter instanceof DiscoveredPrinterBluetooth && printer instanceof DiscoveredPrinterNetwork) {
                            preferredPrinter = printer;
                        }
                    }

                    @Override
                    public void discoveryFinished() {
                        discoveryComplete = true;
                    }

                    @Override
                    public void discoveryError(String message) {
                        discoveryComplete = true;
                    }

                });
            } catch (DiscoveryException e) {
                Log.i(TAG, e.getLocalizedMessage());
                // A discovery that cannot start also ends the wait below and leaves
                // preferredPrinter null.
                discoveryComplete = true;
            }

            // Wait for discovery to finish
            while (!discoveryComplete) {
                // Polls in 100 ms steps until a callback or the exception path sets
                // discoveryComplete.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // pass
                }
            }

            // Without an adapter, or with the radio still off after the user is asked,
            // connectionResult stays false. Otherwise the progress update switches the dialog to
            // pairing, and populateBluetoothDiscoData supplies the result.
            if (preferredPrinter instanceof DiscoveredPrinterBluetooth) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    if (!bluetoothAdapter.isEnabled()) {
                        enableBluetoothRadio();
                    }
                    if (bluetoothAdapter.isEnabled()) {
                        publishProgress(preferredPrinter);
                        connectionResult = BluetoothHelper.populateBluetoothDiscoData(preferredPrinter);
                    }
                }
            } else if (preferredPrinter instanceof DiscoveredPrinterNetwork) {
                // A network printer counts as a success here without connecting; only its APL mode
                // is queried.
                connectionResult = true;    // no connection made yet
                SelectedPrinterTask.getAplModeFromNetworkPrinter(preferredPrinter);
            }

            if (preferredPrinter != null && connectionResult) {
                // Support is checked only after a successful result, so a failure leaves
                // isPrinterSupported false.
                isPrinterSupported = SelectedPrinterTask.isLinkOsPrinter(preferredPrinter) && !SelectedPrinterTask.isAplEnabled(preferredPrinter);
            }

            Context applicationContext = getApplicationContext();
            // The printer becomes the selection only when it is connected and supported; every
            // other outcome sets no selection, matching the clearing at the start.
            if (connectionResult && isPrinterSupported && preferredPrinter != null) {
                SelectedPrinterManager.setSelectedPrinter(applicationContext, preferredPrinter);
            } else {
                SelectedPrinterManager.setSelectedPrinter(applicationContext, null);
            }

            // update history
            SelectedPrinterManager.storePrinterHistoryInPreferences(applicationContext);

            // The returned value is the connection outcome alone. An unsupported printer can still
            // return true, and processMessage then treats it as a failure through
            // isPrinterSupported.
            return connectionResult;
        }

        @Override
        protected void onProgressUpdate(DiscoveredPrinter... values) {
            super.onProgressUpdate(values);

            // Only Bluetooth progress changes the dialog, to the pairing icon and title, sent
            // through the handler like every other dialog change.
            if (values[0] instanceof DiscoveredPrinterBluetooth) {
                // pair / update icon for pairing dialog
                Bundle bundle = new Bundle();
                bundle.putInt(ICON_RESOURCE_ID, R.drawable.icon_bluetooth_gray);
                bundle.putInt(TITLE_RESOURCE_ID, R.string.pairing_with_printer);
                Message message = handler.obtainMessage(MSG_UPDATE_NFC_CONNECTION_DIALOG);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }

        @Override
        protected void onPostExecute(Boolean connectionResult) {
            super.onPostExecute(connectionResult);

            Bundle bundle = new Bundle();
            // On failure the bundle records whether Bluetooth was refused and whether the printer
            // was Bluetooth; on success only the launch source is added. isPrinterSupported is
            // added in both cases.
            if (!connectionResult) {
                boolean bluetoothConnection = (preferredPrinter instanceof DiscoveredPrinterBluetooth);
                bundle.putBoolean("connectionResult", false);
                bundle.putBoolean("bluetoothEnabledResult", bluetoothEnabledResult);
                bundle.putBoolean("isBluetoothConnection", bluetoothConnection);
            } else {
                bundle.putBoolean(NfcHelper.LAUNCHED_FROM_DASHBOARD, launchedFromDashboard);
            }
            bundle.putBoolean("isPrinterSupported", isPrinterSupported);

            Message message = handler.obtainMessage(MSG_CONNECTION_RESULT_DIALOG);
            message.setData(bundle);
            handler.sendMessage(message);

            // if a printer is selected, request its status and sync the cloud files
            if (SelectedPrinterManager.getSelectedPrinter(getApplicationContext()) != null) {
                Intent statusIntent = new Intent("com.zebra.printconnect.print.PRINTER_STATUS_CHANGED");
                sendBroadcast(statusIntent);
                Log.i(TAG, "Printer status request sent");

                CloudAccountHelper.syncCloudFiles(getApplicationContext(), findViewById(android.R.id.content));
            }
        }
    }

}
