/*
 * Tests selecting a printer by NFC: a plain-text NDEF record holding a tcp address is wrapped in
 * an NDEF-discovered intent, NfcHelper turns it into an intent for NfcConnectionActivity, and that
 * activity connects to the fake printer. A supported printer becomes the selection, its name,
 * model and connection type appear in the printer_connected_dialog and the result is OK. A printer
 * with apl.enable set leaves nothing selected, shows the unsupported-model error and returns
 * CANCELED. Setup clears the selected printer and the history.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A tapped NFC tag naming a printer selects it, or explains why not. */
@RunWith(RobolectricTestRunner.class)
public class NfcConnectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestPrinter printer;

    @Before
    public void setUp() {
        // The selection and its history are static and outlive a test, so both are cleared first.
        SelectedPrinterManager.setSelectedPrinter(app, null);
        SelectedPrinterManager.getPrinterHistory().clear();
    }

    @After
    public void tearDown() {
        // Each test starts a printer, so this is never null here.
        printer.close();
    }

    /** The dashboard hands the tag's intent to NfcHelper, which starts the connection screen. */
    private Activity tap(String payload) {
        // A plain Activity is enough to start the connection screen from and to record what it
        // started.
        Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
        NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", payload.getBytes()));
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
        NfcHelper.startConnectionActivity(dashboard, tag, 1, false);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        // Resolving the intent checks that its target activity is declared.
        assertNotNull(app.getPackageManager().resolveActivity(started, 0));
        return Robolectric.buildActivity(NfcConnectionActivity.class, started).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aTagNamingAPrinterSelectsItAndShowsTheConnectedDialog() throws IOException {
        printer = TestPrinter.start(Collections.singletonMap("device.friendly_name", "Dock 4"));
        // This tag gives port 9100; the other test omits the port, so both forms must be read.
        Activity activity = tap("tcp://" + TestPrinter.HOST + ":9100");
        TestPrinter.waitFor(() -> activity.getFragmentManager().findFragmentByTag("printer_connected_dialog") != null);
        assertEquals(TestPrinter.HOST, SelectedPrinterManager.getSelectedPrinter(app).address);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Dock 4", text(dialog, R.id.connectedDialogFriendlyName));
        // The model line is the zebraText string followed by the model the printer reports.
        assertEquals(app.getString(R.string.zebraText) + "LP4 203dpi ZPL", text(dialog, R.id.connectedDialogPrinterModelName));
        assertEquals("NETWORK", text(dialog, R.id.connectedDialogConnectionType));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aTagNamingAPrinterWithAplOnShowsTheUnsupportedModelError() throws IOException {
        // With apl.enable set the model counts as unsupported and the selection is refused.
        printer = TestPrinter.start(Collections.singletonMap("apl.enable", "pdf"));
        Activity activity = tap("tcp://" + TestPrinter.HOST);
        TestPrinter.waitFor(() -> activity.getFragmentManager().findFragmentByTag("error_dialog") != null);
        assertNull(SelectedPrinterManager.getSelectedPrinter(app));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.printer_model_not_supported), text(dialog, android.R.id.message));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
