/*
 * Does no work itself: it forwards each start request to PrinterService as a get-printer-status
 * action.
 */
package com.zebra.printconnect.print;

import android.content.ComponentName;
import android.content.Intent;

public class GetPrinterStatusService extends PrinterService {
	
	public GetPrinterStatusService() {
		super("GetPrinterStatusService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base handling runs first on the original intent; only then is that same intent
		// retargeted and started.
		super.onStartCommand(intent, flags, startId);

	
		intent.setAction("com.zebra.printconnect.PrintService.GET_PRINTER_STATUS");
		intent.setComponent(new ComponentName(getPackageName(), PrinterService.class.getName()));

		
		startService(intent);
		return START_NOT_STICKY;
	}


}
