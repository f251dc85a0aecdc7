/*
 * A checked exception with no fields or constructors of its own.
 */
package com.zebra.printconnect.print;

public class NoPrinterSelectedException extends Exception {

}
