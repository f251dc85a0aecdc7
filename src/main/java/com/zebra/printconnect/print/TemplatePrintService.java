/*
 * Accepts template print requests as its own service and forwards them to PrinterService under
 * ACTION_TEMPLATE_PRINT. As a handler object created there, it loads the named template from local
 * storage, merges variables into it and sends it.
 */
package com.zebra.printconnect.print;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zebra.printconnect.cloud.CloudStorageException;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;

public class TemplatePrintService extends PrinterService implements PrintInterface {

    private static final String TAG = "TEMPLATE_PRINT_SERVICE";

    public TemplatePrintService() {
        super("TemplatePrintService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Forward the intent to PrinterService, tagged with the template print action
        intent.setAction(ACTION_TEMPLATE_PRINT);
        // The intent is redirected to PrinterService and also queued for this service, whose
        // onHandleIntent is empty, so all printing runs in PrinterService.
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
        String templateFileName = null;
        ResponseData responseData;
        try {
            templateFileName = extras.getString(PrinterService.TEMPLATE_FILE_NAME);
            // File access goes through printerService, the running service with a Context, because
            // this handler object was built with new. An IOException here also covers paths
            // outside the storage folder.
            byte[] templateBytes = printerService.retrieveTemplateByteArray(printerService, templateFileName);

            responseData = mergeAndPrint( extras, conn, templateBytes );
            // On success msgInfo holds the file name, as it also does for both failure results
            // below.
            if(responseData.getResultCode() == PrinterService.SUCCESS ) {
                responseData.setMsgInfo(templateFileName);
            }
        } catch (IOException e) {
            responseData = new ResponseData(e, PrinterService.TEMPLATE_READ_ERROR);
            responseData.setMsgInfo(templateFileName);
        }
        catch( CloudStorageException e){
            responseData = new ResponseData(e, PrinterService.CLOUD_ACCESS_ERROR);
            responseData.setMsgInfo(templateFileName);
        }
        return responseData;
    }

}
