/*
 * Fills a discovered printer's discovery data map with details read from the printer over a
 * connection. If that printer is the currently selected Bluetooth printer, the selected printer's
 * connection is reused; otherwise a new connection whose close() shuts the streams and link
 * directly is used. The connection is closed in a finally block in both cases. The method returns
 * false only when opening or a read throws ConnectionException.
 */
package com.zebra.printconnect;

import android.util.Log;

import com.zebra.printconnect.print.NoPrinterSelectedException;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;

import java.io.IOException;
import java.util.Map;

public class BluetoothHelper {
    private static final String LOG_TAG = BluetoothHelper.class.getName();

    public static boolean populateBluetoothDiscoData(DiscoveredPrinter printer) {
        boolean success = true;
        Connection printerConnection = null;

        try {
            DiscoveredPrinter selectedPrinter = SelectedPrinterManager.getSelectedPrinter();
            // Matching by address avoids a second Bluetooth link to the selected device. If
            // getting the selected connection throws, the error is logged and a new connection is
            // opened below.
            if (selectedPrinter instanceof DiscoveredPrinterBluetooth && selectedPrinter.address.equals(printer.address)) {
                try {
                    printerConnection = SelectedPrinterManager.getPrinterConnection();
                } catch (NoPrinterSelectedException e) {
                    Log.e(LOG_TAG, e.getLocalizedMessage(), e);
                }
            }

            // Else open the connection
            if (printerConnection == null) {
                printerConnection = new BluetoothConnectionQuickClose(printer.address);
            }

            printerConnection.open();

            // Keys are put into the map from getDiscoveryDataMap one by one; if a read fails
            // partway, earlier keys stay set, later ones are absent, and false is returned.
            Map<String, String> additionalData = printer.getDiscoveryDataMap();
            additionalData.put("APL_MODE", SelectedPrinterTask.getAplMode(printerConnection));
            additionalData.put("LINK_OS_MAJOR_VER", SGD.GET("appl.link_os_version",printerConnection));
            additionalData.put("PRODUCT_NAME", SGD.GET("device.product_name",printerConnection));
            additionalData.put("SYSTEM_NAME", SGD.GET("bluetooth.friendly_name",printerConnection));
            additionalData.put("HARDWARE_ADDRESS", SGD.GET("bluetooth.address",printerConnection));
            additionalData.put("FIRMWARE_VER", SGD.GET("appl.name",printerConnection));
            additionalData.put("SERIAL_NUMBER", SGD.GET("device.unique_id",printerConnection));
        } catch (ConnectionException e) {
            Log.e(LOG_TAG, "Open connection error", e);
            success = false;
        } finally {
            // Runs on success and failure alike, and also closes a connection taken from
            // SelectedPrinterManager.
            closeConnection(printerConnection);
        }

        return success;
    }

    /**
     * A close failure is only logged, so it cannot change the result of
     * populateBluetoothDiscoData.
     */
    private static void closeConnection(Connection printerConnection) {
        if (printerConnection != null) {
            try {
                printerConnection.close();
            } catch (ConnectionException e) {
                Log.e(LOG_TAG, "Close connection error", e);
            }
        }
    }

    /**
     * Bluetooth connection whose close() shuts the streams and the link directly.
     */
    private static class BluetoothConnectionQuickClose extends BluetoothConnection {
        BluetoothConnectionQuickClose(String address) {
            super(address);
        }

        @Override
        public void close() throws ConnectionException {
            // The name is always cleared, but streams and link are closed only while connected, so
            // a second close does nothing more. If inputStream.close throws, the output stream and
            // link are left open and the IOException is rethrown as ConnectionException.
            friendlyName = "";
            if (isConnected) {
                isConnected = false;
                try {
                    inputStream.close();
                    outputStream.close();
                    commLink.close();
                } catch (IOException e) {
                    throw new ConnectionException("Could not disconnect from device: " + e.getMessage());
                }
            }
        }
    }
}
