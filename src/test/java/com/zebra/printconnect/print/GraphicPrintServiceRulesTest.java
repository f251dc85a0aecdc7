/*
 * Runs PrinterService's graphic print action synchronously and reads the result code and error
 * message it reports through a ResultReceiver. The local test printer reports a 40-dot print width
 * and an empty printhead resolution, so the expected field origins, label lengths and graphic
 * sizes can be worked out by hand. Invalid extras must be rejected with the matching usage text
 * before anything prints.
 */
package com.zebra.printconnect.print;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.zebra.printconnect.R;
import com.zebra.printconnect.SelectedPrinterManager;
import com.zebra.printconnect.TestPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static com.zebra.printconnect.print.PrinterService.*;
import static org.junit.Assert.assertEquals;

/** GraphicPrintService's checks of scale, rotation, margins and centring, and where the image lands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicPrintServiceRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestPrinter printer;
    private int code;
    private String error;

    @Before
    public void setUp() throws IOException {
        Map<String, String> vars = new HashMap<>();
        vars.put("ezpl.print_width", "40");
        vars.put("device.printhead.resolution", "");
        printer = TestPrinter.start(vars);
        // Any selection left by an earlier test is cleared before the local printer on port 9100
        // is selected.
        SelectedPrinterManager.setSelectedPrinter(app, null);
        SelectedPrinterManager.setSelectedPrinter(app, new DiscoveredPrinterNetwork(TestPrinter.HOST, 9100));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("storage_type_selection", app.getString(R.string.zebra_storage_selection_title)).commit();
    }

    @After
    public void tearDown() {
        printer.close();
    }

    /** Prints the 64 x 64 sample_logo.png (or the file given first) with the extras that follow as name, value pairs. */
    private int print(Object... extras) {
        Intent intent = new Intent(ACTION_GRAPHIC_PRINT).putExtra(GRAPHIC_FILE_NAME, "sample_logo.png");
        // Extras come as name, value pairs; the value's Java type picks the putExtra overload, so
        // "50" arrives as a String the service must refuse, and a GRAPHIC_FILE_NAME pair
        // overwrites the default name.
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (int) value);
            } else if (value instanceof Boolean) {
                intent.putExtra((String) extras[i], (boolean) value);
            } else {
                intent.putExtra((String) extras[i], (String) value);
            }
        }
        // With a null handler, ResultReceiver runs onReceiveResult on the sending thread, so code
        // and error are set by the time handleIntent returns.
        intent.putExtra(RESULT_RECEIVER_KEY, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                code = resultCode;
                error = data.getString(ERROR_MESSAGE);
            }
        });
        Robolectric.buildIntentService(PrinterService.class, intent).create().handleIntent();
        return code;
    }

    private void assertRejected(int usage, Object... extras) {
        assertEquals(ILLEGAL_ARGUMENT_ERROR, print(extras));
        assertEquals(app.getString(usage), error);
    }

    @Test
    public void outOfRangeOrMistypedValuesAreRejectedBeforeAnythingIsPrinted() {
        // Each limit is probed just outside: scale 4 and 301, rotation 45 and -1, top margin 1801,
        // bottom -2, left 4801; the success call below shows 4800 and 1800 themselves pass.
        assertRejected(R.string.usage_intent_graphic_scale, GRAPHIC_FILE_SCALE_X, 4);
        assertRejected(R.string.usage_intent_graphic_scale, GRAPHIC_FILE_SCALE_Y, 301);
        assertRejected(R.string.usage_intent_graphic_scale, GRAPHIC_FILE_SCALE_X, "50");
        assertRejected(R.string.usage_intent_graphic_rotation, GRAPHIC_FILE_ROTATION, 45);
        assertRejected(R.string.usage_intent_graphic_rotation, GRAPHIC_FILE_ROTATION, -1);
        assertRejected(R.string.usage_intent_graphic_margin, GRAPHIC_FILE_MARGIN_TOP, 1801);
        assertRejected(R.string.usage_intent_graphic_margin, GRAPHIC_FILE_MARGIN_BOTTOM, -2);
        assertRejected(R.string.usage_intent_graphic_margin, GRAPHIC_FILE_MARGIN_LEFT, 4801);
        // A missing file fails to read, and a .zpl file is not an image.
        assertEquals(GRAPHIC_READ_ERROR, print(GRAPHIC_FILE_NAME, "missing.png"));
        assertEquals(UNSUPPORTED_GRAPHIC_TYPE_ERROR, print(GRAPHIC_FILE_NAME, "price_tag.zpl"));
        assertEquals(SUCCESS, print(GRAPHIC_FILE_MARGIN_LEFT, 4800, GRAPHIC_FILE_MARGIN_TOP, 1800));
        String out = printer.waitForPrinted("^GFA");
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // matches: one graphic and one label length mean the rejected calls printed nothing.
        assertEquals(out, 1, out.split("\\^GFA", -1).length - 1);
        assertEquals(out, 1, out.split("LL", -1).length - 1);
    }

    /**
     * For the first print the 64-dot logo at 50% is 32 dots square, 4 bytes a row and 128 bytes in
     * all; the label length 172 is the top margin 20 plus 32 plus the 120-dot bottom margin.
     */
    @Test
    public void scaleMarginsAndCentringPlaceTheImage() {
        // one scale serves both axes; 32 dots are centred in the 40-dot print width right of the margin: 2 + (40 - 2 - 32) / 2
        assertEquals(SUCCESS, print(GRAPHIC_FILE_SCALE_X, 50, GRAPHIC_FILE_CENTER, true, GRAPHIC_FILE_MARGIN_LEFT, 2,
                GRAPHIC_FILE_MARGIN_TOP, 20));
        // an empty printhead resolution gives a 120-dot bottom margin
        printer.waitForPrinted("\u001eXA\u001eLL172\u001eXZ^XA^FO5,20^GFA,128,128,4,");
        // 96 dots are wider than the print width: no centring, the left margin stays
        assertEquals(SUCCESS, print(GRAPHIC_FILE_SCALE_Y, 150, GRAPHIC_FILE_ROTATION, 270, GRAPHIC_FILE_CENTER, true,
                GRAPHIC_FILE_MARGIN_LEFT, 8, GRAPHIC_FILE_MARGIN_BOTTOM, 0));
        // At 150% the logo is 96 dots square, so 12 bytes a row and 1152 in all; rotating a square
        // keeps its size, and the label length 96 is the unset top margin 0, the 96 dots and the
        // bottom margin 0 given in place of 120.
        printer.waitForPrinted("\u001eXA\u001eLL96\u001eXZ^XA^FO8,0^GFA,1152,1152,12,");
    }
}
