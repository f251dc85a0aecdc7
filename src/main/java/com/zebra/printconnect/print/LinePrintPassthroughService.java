/*
 * Forwards start requests to PrinterService as a line-print-passthrough action. When handed a
 * bundle, it switches the printer to line-print mode and sends the bundle's raw bytes unchanged,
 * returning the send result.
 */
package com.zebra.printconnect.print;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class LinePrintPassthroughService extends PrinterService implements PrintInterface
{

	
	
	public LinePrintPassthroughService() {
		super("LinePrintPassthroughService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent is retargeted before it is started and before it is passed to the base
        // onStartCommand.
        intent.setAction("com.zebra.printconnect.PrintService.LINE_PRINT_PASSTHROUGH");
        intent.setComponent(new ComponentName(getPackageName(), PrinterService.class.getName()));

        startService(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
	public ResponseData intentSpecificPrint(PrinterService printService, Bundle bundle, Connection conn) throws ConnectionException
	{
		
		enableLinePrintMode(conn);
		// getByteArray returns null when the key is absent, and that null is passed on as-is.
		byte[] data = bundle.getByteArray("com.zebra.printconnect.PrintService.LINE_PRINT_DATA");
		return sendDataToPrinter(data, conn);
	}

}
