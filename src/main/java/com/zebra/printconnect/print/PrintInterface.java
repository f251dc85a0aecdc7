/*
 * Print handler contract: writes one job from the extras to an already open connection and returns
 * the result.
 */
package com.zebra.printconnect.print;

import android.os.Bundle;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.Serializable;

public interface PrintInterface extends Serializable
{
    public ResponseData intentSpecificPrint(PrinterService printerService, Bundle extras, Connection conn)
            throws ConnectionException;
}
