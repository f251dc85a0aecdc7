// Printer SDK stand-in: which stored files loading a profile deletes first.
package com.zebra.sdk.printer;

public enum FileDeletionOption {
    NONE, ALL
}
