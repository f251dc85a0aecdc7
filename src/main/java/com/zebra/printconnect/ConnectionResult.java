package com.zebra.printconnect;

import android.os.Bundle;

/**
 * Class responsible for holding information relevant to a printer connection result.
 */
public class ConnectionResult {
    /**
     * There are no setters, so every field is fixed once a constructor returns.
     */
    private boolean isBluetooth;
    private boolean connectionResult;
    private boolean isPrinterSupported;
    private boolean bluetoothEnabledResult;

    /**
     * The constructor used when creating a ConnectionResult from a Bundle.
     * @param connectionResultBundle The Bundle used to get the ConnectionResult object from.
     */
    public ConnectionResult(Bundle connectionResultBundle) {
        // For missing keys, connectionResult and bluetoothEnabledResult default to true and the
        // other two default to false. An empty Bundle therefore reads as a successful,
        // non-Bluetooth connection to an unsupported printer with Bluetooth enabled.
        this.connectionResult = connectionResultBundle.getBoolean("connectionResult", true);
        this.isPrinterSupported = connectionResultBundle.getBoolean("isPrinterSupported");
        // The Bundle key is isBluetoothConnection, not the field name. Whoever fills the Bundle
        // must use these exact keys.
        this.isBluetooth = connectionResultBundle.getBoolean("isBluetoothConnection");
        this.bluetoothEnabledResult = connectionResultBundle.getBoolean("bluetoothEnabledResult", true);
    }

    /**
     * The constructor used when creating a ConnectionResult from the boolean values of a
     * connection attempt.
     * @param isBluetooth true if connection attempt was Bluetooth, false otherwise
     * @param connected   true if connection succeeded, false otherwise
     */
    public ConnectionResult(boolean isBluetooth, boolean connected, boolean isPrinterSupported) {
        // Assumes Bluetooth is enabled.
        this(isBluetooth, connected, isPrinterSupported, true);
    }

    /**
     * The main constructor used when creating a ConnectionResult from the boolean values of a
     * connection attempt.
     * @param isBluetooth                       True if connection attempt was Bluetooth, false otherwise.
     * @param connected                         True if connection succeeded, false otherwise.
     * @param isPrinterSupported                True if the printer is supported, false otherwise.
     * @param bluetoothEnabledResult            True if Bluetooth is enabled, false otherwise.
     */
    public ConnectionResult(boolean isBluetooth, boolean connected, boolean isPrinterSupported,
                            boolean bluetoothEnabledResult) {
        this.isBluetooth = isBluetooth;
        this.connectionResult = connected;
        this.isPrinterSupported = isPrinterSupported;
        // The flag documented as Bluetooth being enabled is stored as bluetoothEnabledResult and
        // read back by getBluetoothEnabledResult.
        this.bluetoothEnabledResult = bluetoothEnabledResult;
    }

    /**
     * Gets a value indicating whether the last connection attempt was Bluetooth.
     * @return True if the last connection attempt was Bluetooth, false otherwise.
     */
    public boolean isBluetooth() {
        return this.isBluetooth;
    }

    /**
     * Gets a value indicating the result of the last connection attempt.
     * @return True if the last connection attempt was successful, false otherwise.
     */
    public boolean getConnectionResult() {
        return this.connectionResult;
    }

    /**
     * Gets a value indicating whether the connected printer is supported by the application or not.
     * @return True if the connected printer is supported, false otherwise.
     */
    public boolean isPrinterSupported() {
        return this.isPrinterSupported;
    }

    /**
     * Gets a value indicating whether Bluetooth is enabled.
     * @return True if Bluetooth is enabled, false otherwise.
     */
    public boolean getBluetoothEnabledResult() {
        return this.bluetoothEnabledResult;
    }
}
