/*
 * Resolves a printer chosen from a discovery list into a connectable printer record in the
 * background, then reports the outcome on the UI thread. onPreExecute records whether the printer
 * is Bluetooth and posts an event to show a connection dialog. doInBackground either fills
 * Bluetooth discovery data, or runs a targeted network discovery for the printer's address and DNS
 * name and waits on a volatile flag until it ends. For a network printer it then reads the APL
 * setting, or queries a manually added printer's settings directly. onPostExecute posts a
 * SelectedPrinterEvent with the result, then broadcasts a status-change intent and starts a cloud
 * file sync.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zebra.printconnect.cloud.CloudAccountHelper;
import com.zebra.printconnect.event.SelectedPrinterEvent;
import com.zebra.printconnect.event.ShowConnectionDialogEvent;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.NetworkDiscoverer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Asynchronous task used to get the desired connection to the printer and create connections
 * for selected bluetooth printer.
 */
public class SelectedPrinterTask extends AsyncTask<Void, Boolean, Void> {
    private static final String TAG = "SELECTED_PNTR_TASK";
    /**
     * Supplies the context for network checks and sync, is passed in both events, and is checked
     * for ManualAddPrinterActivity to allow direct queries.
     */
    final private Activity activity;
    /**
     * Set on the UI thread in onPreExecute and read in doInBackground, which the AsyncTask runs
     * after it, so the background branch sees the value.
     */
    private boolean isBluetoothPrinter;
    private DiscoveredPrinter selectedPrinter = null;
    /**
     * Stays null unless a usable printer is found or populated; onPostExecute treats non-null as a
     * successful connection.
     */
    private DiscoveredPrinter newPrinter = null;
    /**
     * Carried through unchanged into the SelectedPrinterEvent so the receiver can tell which list
     * group the printer came from.
     */
    private int groupPosition = 0;
    /**
     * Written from the discovery callbacks on another thread and polled by doInBackground, so
     * volatile makes each write visible to the wait loop.
     */
    private volatile boolean networkDiscoveryComplete = false;

    public SelectedPrinterTask(final Activity currentActivity, final int group, final DiscoveredPrinter foundPrinter) {
        super();
        this.activity = currentActivity;
        this.groupPosition = group;
        this.selectedPrinter = foundPrinter;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isBluetoothPrinter = selectedPrinter instanceof DiscoveredPrinterBluetooth;
        EventBus.getDefault().post(new ShowConnectionDialogEvent(activity, isBluetoothPrinter));
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Network printers go through discovery; Bluetooth printers skip to BluetoothHelper
        // further down.
        if (!isBluetoothPrinter) {
            if (NetworkHelper.isNetworkConnected(activity)) {
                try {
                    final List<String> printerNameList = new ArrayList<String>();
                    // Discovery is limited to these two names, the IP address and the DNS name
                    // from the earlier discovery data.
                    printerNameList.add(selectedPrinter.address);
                    printerNameList.add(selectedPrinter.getDiscoveryDataMap().get("DNS_NAME"));

                    NetworkDiscoverer.findPrinters(new DiscoveryHandler() {

                        @Override
                        public void foundPrinter(DiscoveredPrinter foundPrinter) {
                            // A found printer is accepted when its serial number equals the
                            // selected one, or when the selected printer has no serial number
                            // recorded, in which case any responding printer is taken. The first
                            // accepted printer ends the wait.
                            if (hasMatchingSerialNumber(foundPrinter) || !selectedPrinter.getDiscoveryDataMap().containsKey("SERIAL_NUMBER")) {
                                newPrinter = foundPrinter;
                                networkDiscoveryComplete = true;
                            }
                        }

                        @Override
                        public void discoveryFinished() {
                            // Ending without a match still releases the wait loop, leaving
                            // newPrinter null.
                            networkDiscoveryComplete = true;
                        }

                        @Override
                        public void discoveryError(String errorMsg) {
                            Log.e(TAG, "Discovery error:" + errorMsg);
                            networkDiscoveryComplete = true;
                        }
                    }, printerNameList);
                } catch (DiscoveryException e) {
                    Log.e(TAG, "Connection error", e);
                    // A failure to start discovery must also set the flag, or the wait loop below
                    // would never end.
                    networkDiscoveryComplete = true;
                }
            } else {
                //Don't wait for discovery
                networkDiscoveryComplete = true;
            }

            // Polls every 100 ms until a match, the end of discovery, or an error sets the flag.
            while (!networkDiscoveryComplete) {
                try {
                    Thread.sleep(100);
                } catch (final InterruptedException e) {
                    //Do nothing
                }
            }

            if (newPrinter != null) {
                // A rediscovered printer only needs its APL mode added; its other discovery data
                // came from the discovery itself.
                getAplModeFromNetworkPrinter(newPrinter);
            } else {
                // Only the manual-add screen falls back to querying the printer directly when
                // discovery finds no match.
                if (activity instanceof ManualAddPrinterActivity) {
                    if (populateNetworkDiscoData(selectedPrinter)) {
                        newPrinter = selectedPrinter;
                    }
                }
            }
        } else {
            // The Bluetooth printer is kept only if its discovery data could be filled in.
            if (BluetoothHelper.populateBluetoothDiscoData(selectedPrinter)) {
                newPrinter = selectedPrinter;
            }
        }

        return null;
    }

    /**
     * Opens a connection to the printer's address, writes each setting into the printer's own
     * discovery map, and returns true only if every query succeeds. On a ConnectionException the
     * map may already hold the keys written before the failure.
     */
    private boolean populateNetworkDiscoData(DiscoveredPrinter selectedPrinter) {
        boolean retVal = false;
        Connection connection = null;
        try {
            connection = new MultichannelTcpConnection(selectedPrinter.address, 9100, 9200);
            connection.open();
            Map<String, String> discoverySettings = selectedPrinter.getDiscoveryDataMap();
            discoverySettings.put("APL_MODE", getAplMode(connection));
            discoverySettings.put("LINK_OS_MAJOR_VER", SGD.GET("appl.link_os_version", connection));
            discoverySettings.put("PRODUCT_NAME", SGD.GET("device.product_name", connection));
            discoverySettings.put("SYSTEM_NAME", SGD.GET("device.friendly_name", connection));
            discoverySettings.put("HARDWARE_ADDRESS", SGD.GET("interface.network.active.mac_raw", connection).toUpperCase(Locale.US));
            discoverySettings.put("FIRMWARE_VER", SGD.GET("appl.name", connection));
            discoverySettings.put("SERIAL_NUMBER", SGD.GET("device.unique_id", connection));
            discoverySettings.put("PORT_NUMBER", SGD.GET("ip.port", connection));
            retVal = true;
        } catch (ConnectionException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        } finally {
            // Closes the connection whether or not the queries succeeded; a close error is logged
            // and does not change the result.
            if (connection != null)
                try {
                    connection.close();
                } catch (final ConnectionException e) {
                    Log.e(TAG, "Close connection", e);
                }
        }
        return retVal;

    }

    /**
     * Adds APL_MODE to the printer's discovery map in place; any exception is logged, and the map
     * is then left without that key.
     */
    public static void getAplModeFromNetworkPrinter(DiscoveredPrinter selectedPrinter) {
        Connection connection = null;
        try {
            connection = new MultichannelTcpConnection(selectedPrinter);
            connection.open();
            Map<String, String> discoverySettings = selectedPrinter.getDiscoveryDataMap();
            discoverySettings.put("APL_MODE", getAplMode(connection));
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (final ConnectionException e) {
                    Log.e(TAG, "Close connection", e);
                }
            }
        }
    }

    /**
     * Queries the APL setting until a non-empty reply arrives, sending at most 10 queries. A first
     * reply such as "none" ends the loop after one query; ten empty replies return an empty
     * string.
     */
    public static String getAplMode(Connection connection) throws ConnectionException {
        final int TOTAL_RETRY_COUNT = 10;
        int retryCount = 0;
        String response = "";
        // Query until the printer returns a non-empty response, at most TOTAL_RETRY_COUNT times
        while (response.length() == 0 && retryCount++ < TOTAL_RETRY_COUNT) {
            response = SGD.GET("apl.enable", connection);
            Log.d(TAG, "getAplMode response: " + response + ", retryCount: " + retryCount);
        }
        return response;
    }

    /**
     * A found printer without a serial number never matches, even if the selected printer also has
     * none.
     */
    private boolean hasMatchingSerialNumber(DiscoveredPrinter foundPrinter) {
        String serialNumber = foundPrinter.getDiscoveryDataMap().get("SERIAL_NUMBER");
        return serialNumber != null && serialNumber.equals(selectedPrinter.getDiscoveryDataMap().get("SERIAL_NUMBER"));
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // Success means a printer record was found or filled in. Support also requires a Link-OS
        // printer with APL off; for example LINK_OS_MAJOR_VER "4" with APL_MODE "none" is
        // supported.
        boolean connectionResult = newPrinter != null;
        boolean isPrinterSupported = false;
        if (connectionResult) {
            if (isLinkOsPrinter(newPrinter) && !isAplEnabled(newPrinter)) {
                isPrinterSupported = true;
            } else {
                isPrinterSupported = false;
            }
        }
        // On failure the original selection is reported so the receiver still has a printer to
        // show.
        DiscoveredPrinter printer = newPrinter != null ? newPrinter : selectedPrinter;
        EventBus.getDefault().post(new SelectedPrinterEvent(activity, groupPosition, printer, connectionResult, isPrinterSupported));
        // Status broadcast and cloud sync happen only after a successful connection.
        if (newPrinter != null) {
            Intent printerStatusBroadcastIntent = new Intent("com.zebra.printconnect.print.PRINTER_STATUS_CHANGED");
            activity.getApplicationContext().sendBroadcast(printerStatusBroadcastIntent);

            Log.i(TAG, "Printer status request sent");
            CloudAccountHelper.syncCloudFiles(activity.getApplicationContext(), activity.findViewById(android.R.id.content));
        }
    }


    /**
     * True only when LINK_OS_MAJOR_VER parses as a non-zero number: "4.3" gives true, "0" gives
     * false, and a missing or unparsable value gives false.
     */
    public static boolean isLinkOsPrinter(DiscoveredPrinter discoveredPrinter) {
        boolean retVal = false;
        final Map<String, String> discoSettings = discoveredPrinter.getDiscoveryDataMap();
        if (null != discoSettings && discoSettings.containsKey("LINK_OS_MAJOR_VER")) {
            try {
                final String linkOsVersionAsString = discoSettings.get("LINK_OS_MAJOR_VER");
                if (Double.parseDouble(linkOsVersionAsString) != 0) {
                    retVal = true;
                } else {
                    retVal = false;
                }
            } catch (Exception e) {
                //Lets not call this a link-os printer then
            }
        }
        return retVal;
    }

    /**
     * True when APL_MODE is present and not exactly "none"; a missing key counts as APL off.
     */
    public static boolean isAplEnabled(DiscoveredPrinter discoveredPrinter) {
        boolean retVal = false;
        final Map<String, String> discoSettings = discoveredPrinter.getDiscoveryDataMap();
        if (null != discoSettings && discoSettings.containsKey("APL_MODE")) {
            if (!discoSettings.get("APL_MODE").equals("none")) {
                retVal = true;
            } else {
                retVal = false;
            }
        }
        return retVal;
    }
}
