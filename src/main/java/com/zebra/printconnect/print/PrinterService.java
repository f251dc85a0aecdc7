/*
 * Runs as an IntentService that takes print, printer-status and unselect requests from intents,
 * one at a time, and turns them into work on the selected printer. onHandleIntent chooses by
 * action. For a print action it builds a PrintInterface object and passes it to startPrint, which
 * opens the selected printer's connection, lets the handler write to it, closes it and reports
 * through reportResults. Each outcome goes back as an integer code plus a Bundle to the caller's
 * ResultReceiver, and also appears as a status notification. Subclasses reuse the protected
 * helpers for reading templates, merging variables and sending bytes.
 */
package com.zebra.printconnect.print;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zebra.printconnect.R;
import com.zebra.printconnect.SelectedPrinterManager;
import com.zebra.printconnect.cloud.CloudStorageException;
import com.zebra.printconnect.event.NotificationHelper;
import com.zebra.printconnect.file.FileSetupHelper;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PrinterService extends IntentService{
    /**
     * Prefix shared by every action name and extras key below, so each becomes a dotted name such
     * as the prefix followed by ".PASSTHROUGH".
     */
    private static final String ZEBRA_BASE_URL = "com.zebra.printconnect.PrintService";

    /**
     * Result codes are sent as the ResultReceiver result code and mapped to notification text in
     * createNotificationMessage; any value outside this set shows the unrecoverable-error text.
     */
    public static final int SUCCESS = 0;
    public static final int NO_PRINTER_SELECTED = 1;
    public static final int CONNECTION_ERROR = 2;
    public static final int TEMPLATE_READ_ERROR = 3;
    public static final int UNRECOVERABLE_ERROR = 4;
    public static final int GRAPHIC_READ_ERROR = 5;
    public static final int ILLEGAL_ARGUMENT_ERROR = 6;
    public static final int CLOUD_ACCESS_ERROR = 7;
    public static final int UNSUPPORTED_GRAPHIC_TYPE_ERROR = 8;

    /**
     * Extras key for the caller's ResultReceiver. When it is absent, print jobs still run without
     * a reply, but the status request is skipped.
     */
    public static final String RESULT_RECEIVER_KEY = ZEBRA_BASE_URL + ".RESULT_RECEIVER";
    /**
     * Bundle key for the failing exception's message in replies.
     */
    public static final String ERROR_MESSAGE = ZEBRA_BASE_URL + ".ERROR_MESSAGE";

    /**
     * Intent actions that onHandleIntent dispatches on; an action outside these is only logged.
     */
    public static final String ACTION_TEMPLATE_PRINT = ZEBRA_BASE_URL + ".TEMPLATE_PRINT";
    public static final String ACTION_TEMPLATE_PRINT_WITH_CONTENT = ZEBRA_BASE_URL + ".TEMPLATE_PRINT_WITH_CONTENT";
    public static final String ACTION_GRAPHIC_PRINT = ZEBRA_BASE_URL + ".GRAPHIC_PRINT";
    public static final String ACTION_PASSTHROUGH = ZEBRA_BASE_URL + ".PASSTHROUGH";
    public static final String ACTION_GET_PRINTER_STATUS = ZEBRA_BASE_URL + ".GET_PRINTER_STATUS";
    public static final String ACTION_LINE_PRINT_PASSTHROUGH = ZEBRA_BASE_URL + ".LINE_PRINT_PASSTHROUGH";

    public static final String ACTION_UNSELECT_PRINTER = ZEBRA_BASE_URL + ".UNSELECT_PRINTER";

    public final static String TEMPLATE_DATA = ZEBRA_BASE_URL + ".TEMPLATE_DATA";
    /**
     * Template name read by TemplatePrintService and resolved against the local storage folder set
     * in preferences.
     */
    public final static String TEMPLATE_FILE_NAME = ZEBRA_BASE_URL + ".TEMPLATE_FILE_NAME";

    /**
     * Expected to hold a serializable HashMap from placeholder text to replacement; mergeAndPrint
     * reports any other type as ILLEGAL_ARGUMENT_ERROR.
     */
    public final static String VARIABLE_DATA = ZEBRA_BASE_URL + ".VARIABLE_DATA";

    /**
     * Raw bytes that PassthroughService writes unchanged to the printer.
     */
    public final static String PASSTHROUGH_DATA = ZEBRA_BASE_URL + ".PASSTHROUGH_DATA";

    public final static String LINE_PRINT_DATA = ZEBRA_BASE_URL + ".LINE_PRINT_DATA";

    public final static String GRAPHIC_FILE_NAME = ZEBRA_BASE_URL + ".GRAPHIC_FILE_NAME";
    public final static String GRAPHIC_FILE_CENTER = ZEBRA_BASE_URL + ".GRAPHIC_FILE_CENTER";
    public final static String GRAPHIC_FILE_ROTATION = ZEBRA_BASE_URL + ".GRAPHIC_FILE_ROTATION";
    public final static String GRAPHIC_FILE_MARGIN_TOP = ZEBRA_BASE_URL + ".GRAPHIC_FILE_MARGIN_TOP";
    public final static String GRAPHIC_FILE_MARGIN_BOTTOM = ZEBRA_BASE_URL + ".GRAPHIC_FILE_MARGIN_BOTTOM";
    public final static String GRAPHIC_FILE_MARGIN_LEFT = ZEBRA_BASE_URL + ".GRAPHIC_FILE_MARGIN_LEFT";
    public final static String GRAPHIC_FILE_SCALE_X = ZEBRA_BASE_URL + ".GRAPHIC_FILE_SCALE_X";
    public final static String GRAPHIC_FILE_SCALE_Y = ZEBRA_BASE_URL + ".GRAPHIC_FILE_SCALE_Y";

    private static final String TAG = "PRINTER_SERVICE";

    /**
     * Worker name given to the named constructor; the no-argument constructor leaves it null.
     */
    protected String myName;

    public PrinterService(String name) {
        super(name);
        myName = name;
    }

    public PrinterService() {
        super("PrinterService");
    }

    /**
     * Pull Intent from blocking queue and act upon it (e.g., print it)
     * @param intent    The task to process
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // An intent with no extras carries no ResultReceiver either, so it is dropped without any
        // reply or notification.
        Bundle extras = intent.getExtras();
        if(extras != null)
        {
            String printerAction = intent.getAction();
            ResultReceiver resultReceiver = intent.getParcelableExtra(RESULT_RECEIVER_KEY);
            // A null action is likewise ignored without a reply.
            if(printerAction != null) {
                switch (printerAction) {
                    case ACTION_TEMPLATE_PRINT:
                        // Each print action gets a fresh handler object built with new rather than
                        // started as a service, so it has no Context of its own. That is why this
                        // running service is passed in for anything that needs resources or files.
                        PrintInterface templatePrinter = new TemplatePrintService();
                        startPrint(this, templatePrinter, resultReceiver, extras);
                        break;
                    case ACTION_TEMPLATE_PRINT_WITH_CONTENT:
                        PrintInterface templatePrinterWithContent = new TemplatePrintWithContentService();
                        startPrint(this, templatePrinterWithContent, resultReceiver, extras);
                        break;
                    case ACTION_GRAPHIC_PRINT:
                        PrintInterface graphicPrinter = new GraphicPrintService();
                        startPrint(this, graphicPrinter, resultReceiver, extras);
                        break;
                    case ACTION_LINE_PRINT_PASSTHROUGH:
                        PrintInterface linePrintPassThroughService = new LinePrintPassthroughService();
                        startPrint(this, linePrintPassThroughService, resultReceiver, extras);
                        break;
                    case ACTION_PASSTHROUGH:
                        // PassthroughService.onStartCommand sets this action and redirects its
                        // intents to this class, so they land here.
                        PrintInterface passThroughService = new PassthroughService();
                        startPrint(this, passThroughService, resultReceiver, extras);
                        break;
                    case ACTION_GET_PRINTER_STATUS:
                        getPrinterStatus(this, resultReceiver);
                        break;
                    case ACTION_UNSELECT_PRINTER:
                        unselectPrinter(this, resultReceiver);
                        break;
                    // The receiver, if any, gets no reply for an unknown action.
                    default:
                        Log.e(TAG, "Unknown printer action");
                }
            }
        }
    }

    /**
     * Maps a result code to notification text. Only ILLEGAL_ARGUMENT_ERROR adds detail: it passes
     * msgInfo to String.format with that resource as the pattern, for example mergeAndPrint's "Bad
     * variable data". Codes not listed fall to the unrecoverable-error text, the same as
     * UNRECOVERABLE_ERROR itself.
     */
    protected static String createNotificationMessage(Resources res, ResponseData responseData) {
        String notifyMessage;
        
        switch(responseData.getResultCode())
        {
            case SUCCESS:
                notifyMessage = res.getString(R.string.label_sent);
                break;
            case NO_PRINTER_SELECTED:
                notifyMessage = res.getString(R.string.no_printer_selected);
                break;
            case CONNECTION_ERROR:
                notifyMessage = res.getString(R.string.connection_error);
                break;
            case CLOUD_ACCESS_ERROR:
                notifyMessage = res.getString(R.string.cloud_file_error);
                break;
            case TEMPLATE_READ_ERROR:
                notifyMessage = res.getString(R.string.template_read_error);
                break;
            case GRAPHIC_READ_ERROR:
                notifyMessage = res.getString(R.string.graphic_read_error);
            	break;
            case UNSUPPORTED_GRAPHIC_TYPE_ERROR:
                notifyMessage = res.getString(R.string.unsupported_graphic_type_error);
                break;
            case UNRECOVERABLE_ERROR:
                notifyMessage = res.getString(R.string.unrecoverable_error);
            	break;
            case ILLEGAL_ARGUMENT_ERROR:
                notifyMessage = String.format(res.getString(R.string.illegal_argument_error), responseData.getMsgInfo());
            	break;
            default:
                notifyMessage = res.getString(R.string.unrecoverable_error);
            	break;            
        }
        
        return notifyMessage;
    }
    
    /**
     * Callers in this class open the returned connection themselves and close it in a finally
     * block.
     */
    protected Connection getPrinterConnection() throws NoPrinterSelectedException  {
    	return SelectedPrinterManager.getPrinterConnection();
    }
    
    /**
     * Turns a missing selection into NoPrinterSelectedException, which startPrint reports as
     * NO_PRINTER_SELECTED before any connection is requested.
     */
    protected DiscoveredPrinter getSelectedPrinter(  ) throws NoPrinterSelectedException  {
    	Context context = this.getApplicationContext();
    	DiscoveredPrinter printer = SelectedPrinterManager.getSelectedPrinter(context);
        if(printer == null) {
            throw new NoPrinterSelectedException();
        }
    	return printer;
    }

    /**
     * Reads the selected printer's status and replies with a "PrinterStatusMap" entry, a
     * LinkedHashMap of string flags that keeps insertion order when iterated. Without a
     * ResultReceiver it only writes a log line, so no progress notification is shown either.
     */
    public void getPrinterStatus( Context context, ResultReceiver resultReceiver )
    {
        Log.i(TAG, "getPrinterStatus()");

        if(resultReceiver != null)
        {
            // The ID is computed the same way startPrint computes its own, but from another class
            // name; the same value is reused to cancel the notification below.
            int notificationId = GetPrinterStatusService.class.getName().hashCode();
            NotificationHelper.postNotificationEvent( context, notificationId, NotificationHelper.NotificationType.PROGRESS, context.getResources().getString(R.string.getting_printer_status) );
            ResponseData responseData;

            Bundle bundleToReturn = new Bundle();

            // The selection is checked here rather than through getSelectedPrinter, so having no
            // selection becomes a NO_PRINTER_SELECTED reply instead of an exception.
            DiscoveredPrinter selectedPrinter = SelectedPrinterManager.getSelectedPrinter(context);
            if(selectedPrinter != null)
            {
                Connection connection = null;
                try
                {
                    connection = getPrinterConnection();
                    connection.open();

                    // A null printer is reported as CONNECTION_ERROR with the message "Connection
                    // is null", the same text sendDataToPrinter uses.
                    ZebraPrinter printer = ZebraPrinterFactory.getLinkOsPrinter(connection);
                    if(printer != null)
                    {
                        PrinterStatus status = printer.getCurrentStatus();

                        // Runs before the map is built, so friendlyName below carries the name
                        // just read from the printer rather than the one stored at discovery.
                        updatedSelectedPrinterNameAndFWVerThatMayHaveChanged(connection, selectedPrinter);

                        // Report the printer's friendly name along with its status flags
                        LinkedHashMap<String, String> filteredStatus = new LinkedHashMap<String, String>();
                        filteredStatus.put("friendlyName", selectedPrinter.getDiscoveryDataMap().get("SYSTEM_NAME"));
                        filteredStatus.put("isHeadCold", Boolean.toString(status.isHeadCold));
                        filteredStatus.put("isHeadOpen", Boolean.toString(status.isHeadOpen));
                        filteredStatus.put("isHeadTooHot", Boolean.toString(status.isHeadTooHot));
                        filteredStatus.put("isPaperOut", Boolean.toString(status.isPaperOut));
                        filteredStatus.put("isPartialFormatInProgress", Boolean.toString(status.isPartialFormatInProgress));
                        filteredStatus.put("isPaused", Boolean.toString(status.isPaused));
                        filteredStatus.put("isReadyToPrint", Boolean.toString(status.isReadyToPrint));
                        filteredStatus.put("isReceiveBufferFull", Boolean.toString(status.isReceiveBufferFull));
                        filteredStatus.put("isRibbonOut", Boolean.toString(status.isRibbonOut));
                        bundleToReturn.putSerializable("PrinterStatusMap", filteredStatus);

                        // Success carries no exception, so the reply bundle has no ERROR_MESSAGE,
                        // only the status map.
                        responseData = new ResponseData(null, SUCCESS);
                    }
                    else
                    {
                        ConnectionException exception = new ConnectionException("Connection is null");
                        bundleToReturn.putString(ERROR_MESSAGE, exception.getMessage());
                        responseData = new ResponseData(exception, CONNECTION_ERROR);
                    }
                }
                catch (ConnectionException e)
                {
                    bundleToReturn.putString(ERROR_MESSAGE, e.getMessage());
                    responseData = new ResponseData(e, CONNECTION_ERROR);
                }
                catch (NoPrinterSelectedException e)
                {
                    bundleToReturn.putString(ERROR_MESSAGE, e.getMessage());
                    responseData = new ResponseData(e, NO_PRINTER_SELECTED);
                }
                finally
                {
                    // The connection is closed whether reading succeeded or failed; it stays null
                    // only when getPrinterConnection threw.
                    try
                    {
                        if (connection != null)
                        {
                            connection.close();
                        }
                    }
                    catch (ConnectionException e)
                    {
                        Log.e(TAG, "Failed to close connection - " + e.getMessage());
                        // A status already read stays the result
                        if (!bundleToReturn.containsKey("PrinterStatusMap")) {
                            bundleToReturn.putString(ERROR_MESSAGE, e.getMessage());
                            responseData = new ResponseData(e, CONNECTION_ERROR);
                        }
                    }
                }
            }
            else
            {
                NoPrinterSelectedException exception = new NoPrinterSelectedException();
                bundleToReturn.putString(ERROR_MESSAGE, exception.getMessage());
                responseData = new ResponseData(exception, NO_PRINTER_SELECTED);
            }
            // The reply goes out before the notifications are updated.
            resultReceiver.send(responseData.getResultCode(), bundleToReturn);

            NotificationHelper.cancelProgressNotification( context, notificationId );
            String notifyMessage;

            // Success uses a status-specific text instead of the generic sent label from
            // createNotificationMessage.
            if( responseData.getResultCode() == SUCCESS ) {
                notifyMessage = context.getString(R.string.got_printer_status);
            }
            else {
                notifyMessage = createNotificationMessage(context.getResources(), responseData);
            }

            NotificationHelper.postNotificationEvent( context, NotificationHelper.GLOBAL_STATUS_NOTIFICATION_ID, NotificationHelper.NotificationType.STATUS, notifyMessage );
        }
        else
        {
            Log.e(TAG, "No ResultReceiver when getting printer status");
        }
    }

    /**
     * Writes the current friendly name and application name, read over SGD, into the selected
     * printer's discovery map, overwriting SYSTEM_NAME and FIRMWARE_VER in place. A
     * ConnectionException from either read is thrown up to the catch in getPrinterStatus.
     */
    private void updatedSelectedPrinterNameAndFWVerThatMayHaveChanged(Connection connection, DiscoveredPrinter selectedPrinter)
            throws ConnectionException
    {
        selectedPrinter.getDiscoveryDataMap().put("SYSTEM_NAME", SGD.GET("device.friendly_name", connection));
        selectedPrinter.getDiscoveryDataMap().put("FIRMWARE_VER", SGD.GET("appl.name", connection));
    }

    /**
     * Clears the selection, stores the printer history and broadcasts the unselection. When a
     * receiver is present it gets SUCCESS with a null bundle, unlike the other replies, which send
     * a Bundle.
     */
    public void unselectPrinter(Context context, ResultReceiver resultReceiver)
    {
        Log.i(TAG, "unselectPrinter()");

        NotificationHelper.postNotificationEvent( context, NotificationHelper.GLOBAL_STATUS_NOTIFICATION_ID, NotificationHelper.NotificationType.STATUS, context.getResources().getString(R.string.unselected_printer) );

        SelectedPrinterManager.setSelectedPrinter( context, null );
        SelectedPrinterManager.storePrinterHistoryInPreferences( context );

        // Sent only after the selection is cleared and the history stored.
        Intent printerStatusBroadcastIntent = new Intent("com.zebra.printconnect.print.PRINTER_UNSELECTED");
        getApplicationContext().sendBroadcast(printerStatusBroadcastIntent);

        if(resultReceiver != null)
        {
            resultReceiver.send(SUCCESS, null);
        }
    }

    /**
     * Shared path for every print action: show a progress notification, open the selected
     * printer's connection, let printInterface write its data, close the connection and report.
     * The handler receives an already open connection, which is closed here afterwards. Exceptions
     * other than ConnectionException and NoPrinterSelectedException are not caught here.
     */
    public void startPrint( PrinterService printerService, PrintInterface printInterface, ResultReceiver resultReceiver, Bundle extras )
    {
        ResponseData responseData;
        // One ID for all print jobs, so each job's progress notification uses the same ID as the
        // one before it.
        int notificationId = PrinterService.class.getName().hashCode();

        NotificationHelper.postNotificationEvent(printerService, notificationId, NotificationHelper.NotificationType.PROGRESS, printerService.getResources().getString(R.string.begin_print_job));

        try
        {
            getSelectedPrinter(); // loads the stored selection when no screen has loaded it yet
            Connection connection = getPrinterConnection();
            try
            {
                connection.open();
                // The handler's own result, including failures it caught itself such as
                // TEMPLATE_READ_ERROR, becomes the reply unless closing the connection fails.
                responseData = printInterface.intentSpecificPrint(printerService, extras, connection);
            }
            catch (ConnectionException e)
            {
                responseData = new ResponseData( e, CONNECTION_ERROR);
            }
            finally
            {
                try
                {
                    connection.close();
                }
                catch (ConnectionException e)
                {
                    // A close failure replaces the handler's result, even a success, with
                    // CONNECTION_ERROR carrying the close exception.
                    responseData = new ResponseData( e, CONNECTION_ERROR);
                }
            }
        }
        catch(NoPrinterSelectedException e)
        {
            // No connection was obtained in this case, so nothing needs closing.
            responseData = new ResponseData( e, NO_PRINTER_SELECTED);
        }

        // The progress notification is removed before reportResults posts the final status.
        NotificationHelper.cancelProgressNotification(printerService, notificationId);
        reportResults(printerService, resultReceiver, responseData);
    }

    /**
     * Posts the result as a status notification whether or not a reply was requested, then sends
     * the code to the receiver if one is present. The bundle is always non-null and gets
     * ERROR_MESSAGE only when the result holds an exception.
     */
    private void reportResults(Context context, ResultReceiver resultReceiver, ResponseData responseData)
    {
        String notifyMessage = createNotificationMessage(context.getResources(), responseData);
        NotificationHelper.postNotificationEvent(context, NotificationHelper.GLOBAL_STATUS_NOTIFICATION_ID, NotificationHelper.NotificationType.STATUS, notifyMessage);

        if(resultReceiver != null)
        {
            Bundle bundleToReturn = new Bundle();

            Exception exception = responseData.getException();

            if(exception != null)
            {
                bundleToReturn.putString(ERROR_MESSAGE, exception.getMessage());
            }
            resultReceiver.send(responseData.getResultCode(), bundleToReturn);
        }
    }

    /**
     * Loads template bytes only after checking that the resolved path stays inside the configured
     * storage folder. A path that escapes it fails with IOException, which TemplatePrintService
     * reports as TEMPLATE_READ_ERROR. A null name skips the check and goes straight to
     * FileSetupHelper.
     */
    protected byte[] retrieveTemplateByteArray( Context context, String templateName )
            throws CloudStorageException, IOException
    {
        if( templateName != null && !isInsideLocalStorage( context, templateName ) ) {
            throw new IOException( "Template file is outside the storage folder: " + templateName );
        }
        return FileSetupHelper.getTemplateByteArray( context, templateName );
    }

    /**
     * Compares canonical paths so that "..", "." and symbolic links are resolved first. For
     * example, with storage "/sdcard/labels", the name "../x.zpl" resolves to "/sdcard/x.zpl",
     * which lacks the prefix "/sdcard/labels/" and is rejected, while "a/b.zpl" gives
     * "/sdcard/labels/a/b.zpl" and passes.
     */
    private static boolean isInsideLocalStorage( Context context, String fileName ) throws IOException {
        String basePath = new File( getFullFilePath( context, "" ) ).getCanonicalPath();
        String filePath = new File( getFullFilePath( context, fileName ) ).getCanonicalPath();
        // The separator is appended so that a sibling folder such as "/sdcard/labels2" does not
        // match "/sdcard/labels" as a prefix; a base that already ends with it, such as "/", is
        // left as is.
        String basePrefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
        // Equality admits the storage folder itself, as happens when the name is empty.
        return filePath.equals( basePath ) || filePath.startsWith( basePrefix );
    }

    /**
     * Replaces each variable name, taken literally, with its value everywhere in the UTF-8
     * template text, then returns the result re-encoded as UTF-8. For example, "^FD$NAME$^FS" with
     * {"$NAME$": "Ann"} gives "^FDAnn^FS". Replacements run one key after another in map iteration
     * order, so a value containing another key may be replaced again by a later key.
     */
    protected byte[] mergeTemplateVariables(byte[] templateBytes, Map<String, String> variableDataMap) throws UnsupportedEncodingException {
        byte[] returnBytes = templateBytes;

        // A null template becomes an empty byte array, so the method returns empty bytes, which
        // sendDataToPrinter then does not write.
        if(templateBytes == null){
            returnBytes = new byte[0];
        }
        String templateString;
        templateString = new String(returnBytes, "UTF-8");

        if(variableDataMap != null) {
            for (String thisVariableName : variableDataMap.keySet()) {
                String thisVariableValue = variableDataMap.get(thisVariableName);
                // Entries with null values are skipped, which leaves their placeholder in the
                // text.
                if (thisVariableValue != null) {
                    templateString = templateString.replace(thisVariableName, thisVariableValue);
                }
            }
        }

        returnBytes = templateString.getBytes( "UTF-8" );
        return returnBytes;
    }

    /**
     * Writes the bytes as they are on an already open connection. Null or empty data counts as
     * SUCCESS without any write. A null connection gives CONNECTION_ERROR, and a write failure is
     * returned as CONNECTION_ERROR rather than thrown.
     */
    protected ResponseData sendDataToPrinter(byte[] dataToSend, Connection conn)  {
        ResponseData result = new ResponseData(null, SUCCESS);

        if (conn != null) {
            if (dataToSend != null && dataToSend.length > 0) {
                try {
                    conn.write(dataToSend);
                } catch (ConnectionException e) {
                    result = new ResponseData( e, CONNECTION_ERROR);
                }
            }
        } else {
            result = new ResponseData( new ConnectionException("Connection is null"), CONNECTION_ERROR);
        }
        return result;
    }

    /**
     * Sets the printer's "device.languages" setting over SGD; a ConnectionException is thrown to
     * the caller.
     */
    protected void enableZplMode( Connection connection ) throws ConnectionException   {
        SGD.SET("device.languages", "zpl", connection);
    }

    /**
     * Same SGD setting as enableZplMode, set to line print instead.
     */
    protected void enableLinePrintMode( Connection connection ) throws ConnectionException   {
        SGD.SET("device.languages", "line_print", connection);
    }

    /**
     * Merges the VARIABLE_DATA map into the template, switches the printer to ZPL, then sends the
     * result. A ConnectionException from the language switch is thrown out to the catch in
     * startPrint, while a failed write comes back inside the returned ResponseData.
     */
    protected ResponseData mergeAndPrint( Bundle extras, Connection conn, byte[] templateBytes ) throws ConnectionException   {
        ResponseData responseData;

        try
        {
            // An absent key yields null, and the template is then sent unmerged. A stored value of
            // any other type throws ClassCastException here, which is reported below as
            // ILLEGAL_ARGUMENT_ERROR.
            Map<String, String> variableData = (HashMap<String, String>) extras.getSerializable(PrinterService.VARIABLE_DATA);

            byte[] templateDataAfterVariableMerge = mergeTemplateVariables(templateBytes, variableData);

          // The language is set after merging, so an encoding error returns before anything
          // reaches the printer.
          enableZplMode(conn);
          responseData = sendDataToPrinter(templateDataAfterVariableMerge, conn);
        }
        catch(UnsupportedEncodingException e)
        {
            responseData = new ResponseData( e, UNRECOVERABLE_ERROR);
        }
        catch(ClassCastException e)
        {
            responseData = new ResponseData( e, ILLEGAL_ARGUMENT_ERROR );
            responseData.setMsgInfo("Bad variable data");
        }
        return responseData;
    }

    /**
     * Builds a path from the "local_storage_location" preference, which defaults to "/", adding a
     * trailing slash when it is missing. For example, "/sdcard/labels" with "a.zpl" gives
     * "/sdcard/labels/a.zpl"; an empty name yields the folder itself with a trailing slash.
     */
    protected static String getFullFilePath(Context context, String templateName) {
        String localStoragePath = PreferenceManager.getDefaultSharedPreferences( context ).getString( "local_storage_location", "/" );
        localStoragePath = localStoragePath != null && !localStoragePath.endsWith("/") ? localStoragePath + "/" : localStoragePath;
        return localStoragePath + templateName;
    }

}
