// Printer SDK stand-in: value, type, range and access of one printer setting.
package com.zebra.sdk.settings;

public class Setting {
}
