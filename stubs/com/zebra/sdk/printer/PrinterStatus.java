// Printer SDK stand-in: the printer's state as its host status (~HS) reports it.
package com.zebra.sdk.printer;

public class PrinterStatus {
    public boolean isHeadCold;
    public boolean isHeadOpen;
    public boolean isHeadTooHot;
    public boolean isPaperOut;
    public boolean isPartialFormatInProgress;
    public boolean isPaused;
    public boolean isReadyToPrint;
    public boolean isReceiveBufferFull;
    public boolean isRibbonOut;
}
