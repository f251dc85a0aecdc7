// Printer SDK stand-in: progress callback for sending a file to the printer.
package com.zebra.sdk.device;

public interface ProgressMonitor {
}
