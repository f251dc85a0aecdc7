/*
 * Robolectric tests that send print, status and unselect intents to the app's services the way
 * another app does, then check three outcomes: the code returned on the intent's ResultReceiver,
 * the bytes the TestPrinter records, and the newest line of the global status notification. setUp
 * clears the selected printer, its history and the notification events, so each test starts with
 * no printer selected. startPrinter then starts a TestPrinter and selects it as a network printer
 * on port 9100. send routes each intent through its front service into PrinterService and blocks
 * until the receiver has answered, so the assertions that follow see a finished job. tearDown
 * closes any printer a test started.
 */
package com.zebra.printconnect.print;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.zebra.printconnect.R;
import com.zebra.printconnect.SelectedPrinterManager;
import com.zebra.printconnect.TestPrinter;
import com.zebra.printconnect.event.NotificationHelper;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Other apps' print intents, answered on their ResultReceiver and in a notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintIntentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestPrinter printer;
    /**
     * Set to -1 while no answer has arrived. It may be written on whichever thread sends the
     * result, and volatile makes that write visible to the polling in send.
     */
    private volatile int code;
    /**
     * Bundle of the latest answer; only the status test reads it.
     */
    private Bundle result;

    @Before
    public void setUp() {
        SelectedPrinterManager.setSelectedPrinter(app, null);
        SelectedPrinterManager.getPrinterHistory().clear();
        NotificationHelper.clearNotificationEventList();
        // The storage_type_selection preference holds the displayed title of the chosen storage,
        // and the template-by-file-name test depends on it. commit writes synchronously, so the
        // value is stored before any service starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("storage_type_selection", app.getString(R.string.zebra_storage_selection_title)).commit();
    }

    @After
    public void tearDown() {
        if (printer != null) {
            printer.close();
        }
    }

    /**
     * The vars become the printer's settings, for example device.friendly_name. Selecting a
     * DiscoveredPrinterNetwork at the printer's host is how the services reach it.
     */
    private void startPrinter(Map<String, String> vars) throws Exception {
        printer = TestPrinter.start(vars);
        SelectedPrinterManager.setSelectedPrinter(app, new DiscoveredPrinterNetwork(TestPrinter.HOST, 9100));
    }

    /** Sends the intent to the app's service as another app does and waits for the answer. */
    private int send(Class<? extends Service> service, Intent intent) throws Exception {
        // Another app can start only exported services, so both the front service and
        // PrinterService must be exported in the manifest.
        for (Class<?> declared : new Class<?>[] {service, PrinterService.class}) {
            assertTrue(app.getPackageManager().getServiceInfo(new ComponentName(app, declared), 0).exported);
        }
        // Reset before every call, so the wait ends only on this call's answer and not on an
        // earlier one.
        code = -1;
        intent.setComponent(new ComponentName(app, service)).putExtra(PrinterService.RESULT_RECEIVER_KEY, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                result = data;
                code = resultCode;
            }
        });
        // A front service does not print itself. Running its command queues the intent it starts,
        // and that forwarded intent, still carrying the receiver, is what PrinterService gets. For
        // PrinterService itself the intent goes in unchanged.
        if (service != PrinterService.class) {
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
            intent = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildIntentService(PrinterService.class, intent).create().startCommand(0, 1);
        // The job can finish after startCommand returns, so this polls until the receiver has set
        // code.
        TestPrinter.waitFor(() -> code != -1);
        return code;
    }

    /** The newest line of the status notification ends with the message. */
    private void assertNotified(int message) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(NotificationHelper.GLOBAL_STATUS_NOTIFICATION_ID);
        // When the notification has text lines, the first one is read as the newest. Otherwise the
        // title is read. endsWith lets the line carry text in front of the message.
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        String newest = String.valueOf(lines != null ? lines[0] : n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertTrue(newest, newest.endsWith(app.getString(message)));
    }

    @Test
    public void templatePrintFillsTheStoredExampleWithTheVariables() throws Exception {
        startPrinter(new HashMap<>());
        HashMap<String, String> vars = new HashMap<>();
        vars.put("^FN1", "Ada Lovelace");
        vars.put("^FN2", "Analytical Engines");
        Intent intent = new Intent().putExtra(PrinterService.TEMPLATE_FILE_NAME, "name_badge_variables.zpl")
                .putExtra(PrinterService.VARIABLE_DATA, vars);
        assertEquals(PrinterService.SUCCESS, send(TemplatePrintService.class, intent));
        // waitForPrinted returns the printed output once it contains the given text, so the other
        // checks run on everything sent with the label.
        String out = printer.waitForPrinted("^FDAda Lovelace^FS");
        // The printer's language is set to zpl before the template is printed.
        assertTrue(out.contains("! U1 setvar \"device.languages\" \"zpl\""));
        assertTrue(out.contains("^FO40,160^A0N,36,36^FDAnalytical Engines^FS"));
        assertTrue(out.contains("^FD^FN3^FS"));
        assertNotified(R.string.label_sent);
    }

    @Test
    public void templatePrintWithContentMergesTheTemplateSentInTheIntent() throws Exception {
        startPrinter(new HashMap<>());
        HashMap<String, String> vars = new HashMap<>();
        vars.put("@price@", "4.99");
        Intent intent = new Intent().putExtra(PrinterService.TEMPLATE_DATA, "^XA^FO10,10^FD@price@ EUR^FS^XZ".getBytes())
                .putExtra(PrinterService.VARIABLE_DATA, vars);
        assertEquals(PrinterService.SUCCESS, send(TemplatePrintWithContentService.class, intent));
        assertTrue(printer.waitForPrinted("^XA^FO10,10^FD4.99 EUR^FS^XZ").contains("\"device.languages\" \"zpl\""));
    }

    @Test
    public void graphicPrintSendsTheLabelLengthAndTheImage() throws Exception {
        startPrinter(new HashMap<>());
        Intent intent = new Intent().putExtra(PrinterService.GRAPHIC_FILE_NAME, "sample_logo.png");
        assertEquals(PrinterService.SUCCESS, send(GraphicPrintService.class, intent));
        // 64 x 64 image, bottom margin 10 x printhead resolution 8.0
        String out = printer.waitForPrinted("^GFA");
        assertTrue(out.contains("\u001eXA\u001eLL144\u001eXZ"));
        // the first row of the logo is white, its middle black
        assertTrue(out.contains("^XA^FO0,0^GFA,512,512,8,0000000000000000"));
        assertTrue(out.contains("FFFFFFFF"));
        assertNotified(R.string.label_sent);
    }

    @Test
    public void passthroughAndLinePrintSendTheirBytesUnchanged() throws Exception {
        startPrinter(new HashMap<>());
        Intent raw = new Intent().putExtra(PrinterService.PASSTHROUGH_DATA, "^XA^FO5,5^FDraw^FS^XZ".getBytes());
        assertEquals(PrinterService.SUCCESS, send(PassthroughService.class, raw));
        printer.waitForPrinted("^XA^FO5,5^FDraw^FS^XZ");
        Intent line = new Intent().putExtra(PrinterService.LINE_PRINT_DATA, "Total 12.50\r\n".getBytes());
        assertEquals(PrinterService.SUCCESS, send(LinePrintPassthroughService.class, line));
        String out = printer.waitForPrinted("Total 12.50");
        // The language switch to line_print must arrive before the line's bytes.
        assertTrue(out.indexOf("\"device.languages\" \"line_print\"") < out.indexOf("Total 12.50"));
    }

    @Test
    public void getPrinterStatusAnswersThePrintersFlagsAndName() throws Exception {
        Map<String, String> vars = new HashMap<>();
        vars.put("device.friendly_name", "Dock 4");
        vars.put("head.open", "1");
        startPrinter(vars);
        assertEquals(PrinterService.SUCCESS, send(GetPrinterStatusService.class, new Intent()));
        @SuppressWarnings("unchecked")
        Map<String, String> status = (Map<String, String>) result.getSerializable("PrinterStatusMap");
        assertEquals("Dock 4", status.get("friendlyName"));
        assertEquals("true", status.get("isHeadOpen"));
        assertEquals("false", status.get("isPaperOut"));
        assertEquals("false", status.get("isReadyToPrint"));
        assertNotified(R.string.got_printer_status);
    }

    @Test
    public void unselectPrinterLeavesTheOtherIntentsWithNoPrinterSelected() throws Exception {
        startPrinter(new HashMap<>());
        // Unselect goes straight to PrinterService with no front service. It clears the selection,
        // broadcasts PRINTER_UNSELECTED and posts a notification.
        assertEquals(PrinterService.SUCCESS, send(PrinterService.class, new Intent(PrinterService.ACTION_UNSELECT_PRINTER)));
        assertNull(SelectedPrinterManager.getSelectedPrinter(app));
        assertEquals("com.zebra.printconnect.print.PRINTER_UNSELECTED", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertNotified(R.string.unselected_printer);
        Intent raw = new Intent().putExtra(PrinterService.PASSTHROUGH_DATA, "^XA^XZ".getBytes());
        // With nothing selected, the same passthrough that succeeds elsewhere now answers
        // NO_PRINTER_SELECTED.
        assertEquals(PrinterService.NO_PRINTER_SELECTED, send(PassthroughService.class, raw));
        assertNotified(R.string.no_printer_selected);
    }

    @Test
    public void afterARestartAPrintIntentReachesTheStoredPrinter() throws Exception {
        startPrinter(new HashMap<>());
        // The history is stored first. Then the static fields and the in-memory history are reset
        // to how a fresh process has them, so a success below proves the printer was read back
        // from preferences.
        SelectedPrinterManager.storePrinterHistoryInPreferences(app);
        ReflectionHelpers.setStaticField(SelectedPrinterManager.class, "loadedFromPreferences", false);
        ReflectionHelpers.setStaticField(SelectedPrinterManager.class, "selectedPrinter", null);
        ReflectionHelpers.setStaticField(SelectedPrinterManager.class, "printerConnection", null);
        SelectedPrinterManager.getPrinterHistory().clear();
        Intent raw = new Intent().putExtra(PrinterService.PASSTHROUGH_DATA, "^XA^FDafter restart^FS^XZ".getBytes());
        assertEquals(PrinterService.SUCCESS, send(PassthroughService.class, raw));
        printer.waitForPrinted("^FDafter restart^FS");
    }

    @Test
    public void aBluetoothPrinterPrintsOverItsSocket() throws Exception {
        printer = TestPrinter.start(new HashMap<>());
        String mac = "02:00:A1:B2:C3:D5";
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ShadowBluetoothSocket link = shadowOf(socket);
        // The shadow socket's output sink receives what the app writes, and its input feeder
        // supplies what the app reads. The printer serves both on a daemon thread, so the thread
        // cannot keep the JVM alive after the test.
        Thread serving = new Thread(() -> printer.printer.serve(link.getOutputStreamSink(), link.getInputStreamFeeder()));
        serving.setDaemon(true);
        serving.start();
        SelectedPrinterManager.setSelectedPrinter(app, new DiscoveredPrinterBluetooth(mac, "LabelPrinter1"));
        Intent intent = new Intent().putExtra(PrinterService.GRAPHIC_FILE_NAME, "sample_logo.png")
                .putExtra(PrinterService.GRAPHIC_FILE_MARGIN_LEFT, 16);
        assertEquals(PrinterService.SUCCESS, send(GraphicPrintService.class, intent));
        // The left margin of 16 shows up as the x of ^FO16,0.
        assertTrue(printer.waitForPrinted("^GFA").contains("^XA^FO16,0^GFA,512,512,8,"));
    }
}
