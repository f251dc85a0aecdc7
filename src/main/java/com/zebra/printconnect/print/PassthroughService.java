/*
 * Redirects incoming intents to PrinterService under ACTION_PASSTHROUGH. When PrinterService runs
 * it as a handler, it writes the caller's raw bytes unchanged to the open connection.
 */
package com.zebra.printconnect.print;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class PassthroughService extends PrinterService implements PrintInterface
{
    public PassthroughService()
    {
        super("PassthroughService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Forward the intent to PrinterService, tagged with the passthrough action
        intent.setAction(ACTION_PASSTHROUGH);
        intent.setComponent(new ComponentName(this.getPackageName(), PrinterService.class.getName()));
        startService(intent);
        // The intent is also queued here, but this onHandleIntent is empty, so only PrinterService
        // acts on it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
    }

    @Override
    public ResponseData intentSpecificPrint(PrinterService printerService, Bundle extras, Connection conn)
            throws ConnectionException
    {
        // Missing data gives null, which sendDataToPrinter reports as SUCCESS without writing.
        return sendDataToPrinter(extras.getByteArray(PrinterService.PASSTHROUGH_DATA), conn);
    }
}
