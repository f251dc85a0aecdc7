package com.zebra.printconnect.event;

import android.app.Activity;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

/**
 * PrinterSelected event
 */
public class SelectedPrinterEvent {
    /**
     * Every value is fixed at construction; there are no setters.
     */
    private DiscoveredPrinter selectedPrinter;
    /**
     * These defaults are always overwritten by the constructor.
     */
    private int groupClicked = 0;
    private boolean connectionResult = false;
    private boolean isPrinterSupported = false;
    /**
     * Holding the Activity keeps it reachable for as long as this event is referenced.
     */
    private Activity activity;

    /**
     * Constructor
     * @param activity the activity
     * @param groupClicked the group clicked
     * @param selectedPrinter the selected printer
     * @param connectionResult the connection result
     * @param isPrinterSupported boolean to check for supported printers
     */
    public SelectedPrinterEvent(Activity activity, int groupClicked, DiscoveredPrinter selectedPrinter, boolean connectionResult, boolean isPrinterSupported){
        this.selectedPrinter = selectedPrinter;
        this.groupClicked = groupClicked;
        this.connectionResult = connectionResult;
        this.isPrinterSupported = isPrinterSupported;
        this.activity = activity;
    }

    /**
     *
     * @return the selectedPrinter
     */
    public DiscoveredPrinter getSelectedPrinter(){
        return this.selectedPrinter;
    }

    /**
     *
     * @return the groupClicked
     */
    public int getGroupPosition(){
        // Returns the groupClicked value given to the constructor.
        return this.groupClicked;
    }

    /**
     *
     * @return the connectionResult
     */
    public boolean getConnectionResult(){ return this.connectionResult; }

    /**
     *
     * @return the isPrinterSupported
     */
    public boolean isPrinterSupported(){ return this.isPrinterSupported; }

    /**
     *
     * @return the activity
     */
    public Activity getActivity(){ return this.activity; }

}
