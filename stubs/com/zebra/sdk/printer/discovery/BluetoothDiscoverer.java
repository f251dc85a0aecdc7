// Printer SDK stand-in: Bluetooth discovery, reporting the adapter's bonded (paired) devices.
package com.zebra.sdk.printer.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zebra.sdk.comm.ConnectionException;

public class BluetoothDiscoverer {
    public static void findPrinters(Context context, DiscoveryHandler handler) throws ConnectionException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new ConnectionException("No Bluetooth adapter");
        }
        // Lists bonded devices only, without scanning, unlike the SDK's search for nearby
        // printers.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            handler.foundPrinter(new DiscoveredPrinterBluetooth(device.getAddress(), device.getName()));
        }
        handler.discoveryFinished();
    }
}
