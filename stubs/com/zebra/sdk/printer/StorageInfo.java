// Printer SDK stand-in: drive letter, type and free bytes of one printer drive.
package com.zebra.sdk.printer;

public class StorageInfo {
}
