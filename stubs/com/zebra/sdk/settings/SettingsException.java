// Printer SDK stand-in: a printer setting could not be read or written.
package com.zebra.sdk.settings;

public class SettingsException extends Exception {
    public SettingsException(String message) {
        super(message);
    }
}
