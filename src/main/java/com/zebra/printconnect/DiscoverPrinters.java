/*
 * Starts Bluetooth printer discovery and then network discovery, and reports results on the
 * default EventBus. Each found printer becomes a DiscoveredPrinterEvent. Normal completion, an
 * error callback and a failure to start all post the same DiscoveryFinishedEvent, tagged
 * BLUETOOTH_DISCOVERY or NETWORK_DISCOVERY. A subscriber can therefore wait for a finished event
 * per tag without knowing how that discovery ended.
 */
package com.zebra.printconnect;

import android.content.Context;
import android.util.Log;

import com.zebra.printconnect.event.DiscoveredPrinterEvent;
import com.zebra.printconnect.event.DiscoveryFinishedEvent;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.DiscoveryHandlerLinkOsOnly;
import com.zebra.sdk.printer.discovery.NetworkDiscoverer;

import de.greenrobot.event.EventBus;

public class DiscoverPrinters {
    /**
     * Tags carried by DiscoveryFinishedEvent so subscribers can tell the two discoveries apart.
     */
    public static final String BLUETOOTH_DISCOVERY = "BLUETOOTH_DISCOVERY";
    public static final String NETWORK_DISCOVERY = "NETWORK_DISCOVERY";

    private static final String LOG_TAG = DiscoverPrinters.class.getName();

    public static void doDiscovery(Context context) {
        // Bluetooth discovery
        try {
            // If starting Bluetooth discovery throws, the error is logged and a finished event is
            // posted for it, as for an error. Network discovery still starts.
            BluetoothDiscoverer.findPrinters(context, new DiscoveryHandler() {
                @Override
                public void foundPrinter(DiscoveredPrinter printer) {
                    // The friendly name is copied into SYSTEM_NAME, the key BluetoothHelper also
                    // fills, so the name is in the map before any connection is made.
                    printer.getDiscoveryDataMap().put("SYSTEM_NAME", ((DiscoveredPrinterBluetooth) printer).friendlyName);
                    EventBus.getDefault().post(new DiscoveredPrinterEvent(printer));
                }

                @Override
                public void discoveryFinished() {
                    Log.i(LOG_TAG, "Received bt discovery finished event from SDK");
                    EventBus.getDefault().post(new DiscoveryFinishedEvent(DiscoverPrinters.BLUETOOTH_DISCOVERY));
                }

                @Override
                public void discoveryError(String message) {
                    Log.e(LOG_TAG, "Bluetooth discovery error " + message);
                    // An error ends Bluetooth discovery with the same finished event as
                    // completion; no separate error event is posted.
                    EventBus.getDefault().post(new DiscoveryFinishedEvent(DiscoverPrinters.BLUETOOTH_DISCOVERY));
                }
            });
        } catch (ConnectionException e) {
            Log.e(LOG_TAG, "Bluetooth connection error", e);
            EventBus.getDefault().post(new DiscoveryFinishedEvent(DiscoverPrinters.BLUETOOTH_DISCOVERY));
        }

        // Network discovery reports Link-OS printers only
        try {
            NetworkDiscoverer.findPrinters(new DiscoveryHandlerLinkOsOnly(new DiscoveryHandler() {
                @Override
                public void foundPrinter(DiscoveredPrinter printer) {
                    EventBus.getDefault().post(new DiscoveredPrinterEvent(printer));
                }

                @Override
                public void discoveryFinished() {
                    Log.i(LOG_TAG, "Received network discovery finished event from SDK");
                    EventBus.getDefault().post(new DiscoveryFinishedEvent(DiscoverPrinters.NETWORK_DISCOVERY));
                }

                @Override
                public void discoveryError(String message) {
                    Log.e(LOG_TAG, "Network discovery error " + message);
                    // As with Bluetooth, a network error is reported only as a finished event for
                    // NETWORK_DISCOVERY.
                    EventBus.getDefault().post(new DiscoveryFinishedEvent(DiscoverPrinters.NETWORK_DISCOVERY));
                }
            }));
        } catch (DiscoveryException e) {
            Log.e(LOG_TAG, "Network connection error", e);
            // A failure to start network discovery also posts the NETWORK_DISCOVERY finished
            // event, so subscribers waiting on that tag are not left without one.
            EventBus.getDefault().post(new DiscoveryFinishedEvent(DiscoverPrinters.NETWORK_DISCOVERY));
        }
    }
}
