// Printer SDK stand-in: one variable (^FN) field of a stored format.
package com.zebra.sdk.printer;

public class FieldDescriptionData {
}
