package com.zebra.printconnect.print;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * Like TemplatePrintService, but the template itself comes in the intent as a byte array under
 * TEMPLATE_DATA and is merged with VARIABLE_DATA.
 */
public class TemplatePrintWithContentService extends PrinterService implements PrintInterface {

    private static final String TAG = "TEMPLATE_CONTENT_PRINT_SERVICE";

    public TemplatePrintWithContentService() {
        super("TemplatePrintWithContentService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Forward the intent to PrinterService, tagged with the template-with-content action
        intent.setAction(ACTION_TEMPLATE_PRINT_WITH_CONTENT);
        intent.setComponent(new ComponentName(this.getPackageName(), PrinterService.class.getName()));
        startService(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public ResponseData intentSpecificPrint(PrinterService printerService, Bundle extras, Connection conn) throws ConnectionException {
        Log.i(TAG, "intentSpecificPrint()");
        return mergeAndPrint(extras, conn, extras.getByteArray(PrinterService.TEMPLATE_DATA));
    }

}
