/*
 * Tests of PrinterService's own rules, run by calling handleIntent on the test thread, so each
 * result is set before run returns and needs no waiting. setUp selects a network printer at
 * TestPrinter.HOST on port 9100 for every test. The first two tests start a TestPrinter there. The
 * third test starts none, so connecting to the selected printer fails. A temporary folder serves
 * as the local storage root for the path checks.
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
import com.zebra.printconnect.file.LocalStorageData;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static com.zebra.printconnect.print.PrinterService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** PrinterService's rules: variable merging, the local storage path check, no or no reachable printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterServiceRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final DiscoveredPrinterNetwork selected = new DiscoveredPrinterNetwork(TestPrinter.HOST, 9100);
    private TestPrinter printer;
    private int code;
    private String error;

    @Before
    public void setUp() {
        SelectedPrinterManager.setSelectedPrinter(app, null);
        SelectedPrinterManager.getPrinterHistory().clear();
        SelectedPrinterManager.setSelectedPrinter(app, selected);
    }

    @After
    public void tearDown() {
        if (printer != null) {
            printer.close();
        }
    }

    /**
     * handleIntent runs synchronously, so code and error hold this intent's answer when it
     * returns. Both are reset first, so a missing answer shows as -1 and null.
     */
    private int run(Intent intent) {
        code = -1;
        error = null;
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

    /**
     * The cast makes putExtra take the map, or null, as a Serializable extra, so tests can pass
     * maps of other types and values.
     */
    private Intent template(String template, Object variables) {
        return new Intent(ACTION_TEMPLATE_PRINT_WITH_CONTENT).putExtra(TEMPLATE_DATA, template.getBytes())
                .putExtra(VARIABLE_DATA, (java.io.Serializable) variables);
    }

    @Test
    public void variablesReplaceEveryOccurrenceAndBadVariableDataIsRejected() throws IOException {
        printer = TestPrinter.start(new HashMap<>());
        Map<String, String> vars = new HashMap<>();
        vars.put("$name$", "Emile");
        // A variable whose value is null leaves its placeholder untouched in the printed label.
        vars.put("$unset$", null);
        assertEquals(SUCCESS, run(template("^XA^FD$name$^FS^FD$name$ / $unset$^FS^XZ", vars)));
        printer.waitForPrinted("^XA^FDEmile^FS^FDEmile / $unset$^FS^XZ");
        // The same entries in a TreeMap are rejected with ILLEGAL_ARGUMENT_ERROR, as is a map with
        // an Integer value.
        assertEquals(ILLEGAL_ARGUMENT_ERROR, run(template("^XA^FD$name$^FS^XZ", new TreeMap<>(vars))));
        assertEquals(ILLEGAL_ARGUMENT_ERROR, run(template("^XA^FD$n$^FS^XZ", new HashMap<>(Collections.singletonMap("$n$", 7)))));
        // With no variables, the template is printed as sent, placeholder included.
        assertEquals(SUCCESS, run(template("^XA^FDno variables $name$^FS^XZ", null)));
        String out = printer.waitForPrinted("^XA^FDno variables $name$^FS^XZ");
        // The two rejected templates printed nothing, so ^XA occurs twice: once in the first label
        // and once in the last. split with -1 keeps trailing empty pieces, so the piece count
        // minus one is the number of occurrences.
        assertEquals(out, 2, out.split("\\^XA", -1).length - 1);
    }

    @Test
    public void storedTemplatesMustLieInsideTheLocalStorageFolder() throws IOException {
        printer = TestPrinter.start(new HashMap<>());
        File base = folder.newFolder("labels");
        new File(base, "shelf").mkdir();
        Files.write(new File(base, "shelf/bin.zpl").toPath(), "^XA^FDbin $n$^FS^XZ".getBytes());
        File outside = folder.newFile("outside.zpl");
        Files.write(outside.toPath(), "^XA^FDoutside^FS^XZ".getBytes());
        // The storage preference points at the temporary labels folder.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("storage_type_selection", app.getString(R.string.local_storage_selection_title))
                .putString("local_storage_location", base.getPath()).commit();
        // Clearing the cached file list makes the new folder's contents be read.
        LocalStorageData.getInstance().setRecursiveFileList(null);
        HashMap<String, String> vars = new HashMap<>(Collections.singletonMap("$n$", "A7"));
        Intent inside = new Intent(ACTION_TEMPLATE_PRINT).putExtra(TEMPLATE_FILE_NAME, "shelf/bin.zpl").putExtra(VARIABLE_DATA, vars);
        assertEquals(SUCCESS, run(inside));
        // climbs to the root and down again, the same file from the folder and from the working directory
        String escape = new String(new char[30]).replace("\0", "../") + outside.getAbsolutePath().substring(1);
        assertEquals(TEMPLATE_READ_ERROR, run(new Intent(ACTION_TEMPLATE_PRINT).putExtra(TEMPLATE_FILE_NAME, escape)));
        // A missing file inside the folder gives the same TEMPLATE_READ_ERROR as the escaping
        // path.
        assertEquals(TEMPLATE_READ_ERROR, run(new Intent(ACTION_TEMPLATE_PRINT).putExtra(TEMPLATE_FILE_NAME, "shelf/none.zpl")));
        // A content print at the end marks where the output stops, so out holds everything that
        // was printed before it.
        assertEquals(SUCCESS, run(new Intent(ACTION_TEMPLATE_PRINT_WITH_CONTENT).putExtra(TEMPLATE_DATA, "^XA^FDlast^FS^XZ".getBytes())));
        String out = printer.waitForPrinted("^FDlast^FS");
        assertTrue(out.contains("^XA^FDbin A7^FS^XZ"));
        assertFalse(out.contains("outside"));
    }

    @Test
    public void noPrinterOrAnUnreachableOneIsReportedToTheCaller() {
        // No printer listens at the host, so the connection fails and the error message names the
        // host.
        assertEquals(CONNECTION_ERROR, run(template("^XA^XZ", null)));
        assertTrue(error, error.contains(TestPrinter.HOST));
        assertEquals(CONNECTION_ERROR, run(new Intent(ACTION_GET_PRINTER_STATUS)));
        SelectedPrinterManager.setSelectedPrinter(app, null);
        // With no printer selected, status and graphic requests both answer NO_PRINTER_SELECTED.
        assertEquals(NO_PRINTER_SELECTED, run(new Intent(ACTION_GET_PRINTER_STATUS)));
        assertEquals(NO_PRINTER_SELECTED, run(new Intent(ACTION_GRAPHIC_PRINT)));
    }
}
