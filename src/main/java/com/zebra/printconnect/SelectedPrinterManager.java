package com.zebra.printconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zebra.printconnect.print.ConnectionDecorator;
import com.zebra.printconnect.print.NoPrinterSelectedException;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the selected printer, the history of recently selected printers (most recent first, one
 * entry per address) and the one connection handed out for the selection. The history list is
 * shared with the drawer adapter, so it is only ever changed in place. History and selection are
 * stored in the default SharedPreferences under keys that start with PRINTER_TYPE_KEY.
 */
public class SelectedPrinterManager {
    private static final String PRINTER_TYPE_KEY = "printer_type";
    private static final String HISTORY_COUNT_KEY = PRINTER_TYPE_KEY + "_count";
    private static final String ADDRESS_KEY = PRINTER_TYPE_KEY + "_address_";
    private static final String DISCOVERY_DATA_KEY = PRINTER_TYPE_KEY + "_data_";
    private static final String SELECTED_ADDRESS_KEY = PRINTER_TYPE_KEY + "_selected";
    private static final String BLUETOOTH = "Bluetooth";
    private static final String NETWORK = "Network";
    private static final int MAX_HISTORY_SIZE = 3;

    private static final List<DiscoveredPrinter> printerHistory = new ArrayList<DiscoveredPrinter>();
    private static DiscoveredPrinter selectedPrinter;
    private static ConnectionDecorator printerConnection;
    private static boolean loadedFromPreferences = false;

    public static synchronized DiscoveredPrinter getSelectedPrinter() {
        return selectedPrinter;
    }

    /**
     * Loads the stored history and selection first if this process has not done so yet.
     */
    public static synchronized DiscoveredPrinter getSelectedPrinter(Context context) {
        populatePrinterHistoryFromPreferences(context);
        return selectedPrinter;
    }

    /**
     * Selects the printer and puts it at the head of the history. Null clears the selection but
     * keeps the history. Nothing is written to the preferences here.
     */
    public static synchronized void setSelectedPrinter(Context context, DiscoveredPrinter printer) {
        populatePrinterHistoryFromPreferences(context);
        if (printer == null || selectedPrinter == null || !selectedPrinter.address.equals(printer.address)) {
            printerConnection = null;
        }
        selectedPrinter = printer;
        if (printer != null) {
            removeFromHistory(printer.address);
            printerHistory.add(0, printer);
            while (printerHistory.size() > MAX_HISTORY_SIZE) {
                printerHistory.remove(MAX_HISTORY_SIZE);
            }
        }
    }

    /**
     * The same connection is returned until the selection changes, so the delayed close of
     * ConnectionDecorator carries over between jobs. It is not opened here.
     */
    public static synchronized ConnectionDecorator getPrinterConnection() throws NoPrinterSelectedException {
        if (selectedPrinter == null) {
            throw new NoPrinterSelectedException();
        }
        if (printerConnection == null) {
            if (selectedPrinter instanceof DiscoveredPrinterBluetooth) {
                printerConnection = new ConnectionDecorator(new BluetoothConnection(selectedPrinter.address));
            } else {
                printerConnection = new ConnectionDecorator(new MultichannelTcpConnection(selectedPrinter));
            }
        }
        return printerConnection;
    }

    public static synchronized List<DiscoveredPrinter> getPrinterHistory() {
        return printerHistory;
    }

    /**
     * Reads the stored history and selection once per process; afterwards memory is the newer copy.
     */
    public static synchronized void populatePrinterHistoryFromPreferences(Context context) {
        if (loadedFromPreferences) {
            return;
        }
        loadedFromPreferences = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selectedAddress = prefs.getString(SELECTED_ADDRESS_KEY, "");
        List<DiscoveredPrinter> storedPrinters = new ArrayList<DiscoveredPrinter>();
        int count = prefs.getInt(HISTORY_COUNT_KEY, 0);
        selectedPrinter = null;
        for (int i = 0; i < count; i++) {
            String address = prefs.getString(ADDRESS_KEY + i, "");
            Map<String, String> discoveryData = new Gson().fromJson(prefs.getString(DISCOVERY_DATA_KEY + i, "{}"),
                    new TypeToken<Map<String, String>>() {}.getType());
            DiscoveredPrinter printer;
            if (BLUETOOTH.equals(prefs.getString(PRINTER_TYPE_KEY + "_" + i, ""))) {
                printer = new DiscoveredPrinterBluetooth(address, discoveryData.get("SYSTEM_NAME"));
            } else {
                printer = new DiscoveredPrinterNetwork(address, 9100);
            }
            printer.getDiscoveryDataMap().putAll(discoveryData);
            storedPrinters.add(printer);
            if (address.equals(selectedAddress)) {
                selectedPrinter = printer;
            }
        }
        printerHistory.clear();
        printerHistory.addAll(storedPrinters);
    }

    public static synchronized void storePrinterHistoryInPreferences(Context context) {
        populatePrinterHistoryFromPreferences(context);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(HISTORY_COUNT_KEY, printerHistory.size());
        for (int i = 0; i < printerHistory.size(); i++) {
            DiscoveredPrinter printer = printerHistory.get(i);
            editor.putString(PRINTER_TYPE_KEY + "_" + i, getPrinterType(printer));
            editor.putString(ADDRESS_KEY + i, printer.address);
            editor.putString(DISCOVERY_DATA_KEY + i, new Gson().toJson(printer.getDiscoveryDataMap()));
        }
        editor.putString(SELECTED_ADDRESS_KEY, selectedPrinter != null ? selectedPrinter.address : "");
        editor.apply();
    }

    public static synchronized String getFriendlyName() {
        String friendlyName = getDiscoveryValue("SYSTEM_NAME");
        return friendlyName.isEmpty() ? getIpAddress() : friendlyName;
    }

    public static synchronized String getModelName() {
        return getDiscoveryValue("PRODUCT_NAME");
    }

    public static synchronized String getSerialNumber() {
        return getDiscoveryValue("SERIAL_NUMBER");
    }

    public static synchronized String getIpAddress() {
        return selectedPrinter != null ? selectedPrinter.address : "";
    }

    public static synchronized String getMacAddress() {
        return getDiscoveryValue("HARDWARE_ADDRESS");
    }

    public static synchronized String getFirmwareVersion() {
        return getDiscoveryValue("FIRMWARE_VER");
    }

    public static String getPrinterType(DiscoveredPrinter printer) {
        return printer instanceof DiscoveredPrinterBluetooth ? BLUETOOTH : NETWORK;
    }

    /**
     * The selected printer's friendly name, else its address; "" with no selection.
     */
    public static synchronized String getPrinterIdentifier() {
        return getFriendlyName();
    }

    public static String getPrinterTypeKey() {
        return PRINTER_TYPE_KEY;
    }

    private static String getDiscoveryValue(String key) {
        String value = selectedPrinter != null ? selectedPrinter.getDiscoveryDataMap().get(key) : null;
        return value != null ? value : "";
    }

    private static void removeFromHistory(String address) {
        for (Iterator<DiscoveredPrinter> it = printerHistory.iterator(); it.hasNext(); ) {
            if (it.next().address.equals(address)) {
                it.remove();
            }
        }
    }
}
