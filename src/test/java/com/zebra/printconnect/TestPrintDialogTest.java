/*
 * Checks the test print dialog opened by a long press on a file in AvailableFilesActivity. One
 * test prints a ZPL template from the Zebra examples on the selected network printer, passing the
 * intent from the activity to TemplatePrintService and then to PrinterService. The other test
 * checks which file types are accepted and that an image goes to GraphicPrintService. setUp clears
 * the static file lists, the adapter and the printer selection, then starts a TestPrinter.
 * tearDown closes the printer and restores the default locale.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.printconnect.file.FileInformationItem;
import com.zebra.printconnect.file.LocalStorageData;
import com.zebra.printconnect.file.zebraexamples.ZebraStorageData;
import com.zebra.printconnect.print.GraphicPrintService;
import com.zebra.printconnect.print.PrinterService;
import com.zebra.printconnect.print.TemplatePrintService;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestPrintDialogTest {

    private Context context;
    private TestPrinter printer;
    /**
     * Captured when the test object is built so that tearDown can undo the locale change made by
     * one test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // The adapter and the file lists are static, so they are cleared before each test;
        // otherwise the row counts waited for below would not match.
        TestPrinter.setStatic(RecursiveFileListFragment.class, "availableItemsArrayListAdapter", null);
        context = RuntimeEnvironment.getApplication();
        ZebraStorageData.getInstance().setRecursiveFileList(null);
        LocalStorageData.getInstance().setRecursiveFileList(null);
        // The selection is cleared and the history emptied so that only the printer set inside a
        // test is known.
        SelectedPrinterManager.setSelectedPrinter(context, null);
        SelectedPrinterManager.getPrinterHistory().clear();
        printer = TestPrinter.start(Collections.emptyMap());
    }

    @After
    public void tearDown() {
        printer.close();
        Locale.setDefault(locale);
    }

    @Test
    public void longPressOnTemplatePrintsItOnTheSelectedPrinter() throws Exception {
        Map<String, String> data = new HashMap<>();
        // The printer is built from discovery data, and its SYSTEM_NAME is what the dialog shows
        // as the printer.
        data.put("ADDRESS", TestPrinter.HOST);
        data.put("PORT_NUMBER", "9100");
        data.put("SYSTEM_NAME", "Shelf printer");
        SelectedPrinterManager.setSelectedPrinter(context, new DiscoveredPrinterNetwork(data));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("storage_type_selection", context.getString(R.string.zebra_storage_selection_title))
                .putString("zebra_storage_location", context.getString(R.string.zebra_storage_path_title)).commit();
        Activity activity = Robolectric.buildActivity(AvailableFilesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.availableFileList);
        // The file list loads in the background, so the test polls until all four example files
        // are listed.
        TestPrinter.waitFor(() -> list.getAdapter().getCount() == 4);

        AlertDialog dialog = longPress(activity, list, "price_tag.zpl");
        assertEquals("price_tag.zpl", ((TextView) dialog.findViewById(R.id.selectedFileValue)).getText().toString());
        assertEquals("Shelf printer", ((TextView) dialog.findViewById(R.id.selectedPrinterValue)).getText().toString());
        // The positive button starts the template service, and running the looper lets its posted
        // work finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent template = shadowOf(activity).getNextStartedService();
        assertNotNull(context.getPackageManager().resolveService(template, 0));
        // Services are not started by Robolectric, so each one is built and given the start
        // command by hand. TemplatePrintService then forwards to PrinterService through the
        // application.
        Robolectric.buildService(TemplatePrintService.class, template).create().startCommand(0, 1);
        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PrinterService.ACTION_TEMPLATE_PRINT, forwarded.getAction());
        assertNotNull(context.getPackageManager().resolveService(forwarded, 0));
        Robolectric.buildService(PrinterService.class, forwarded).create().startCommand(0, 2);
        String label = IOUtils.toString(context.getAssets().open("ZebraExamples/price_tag.zpl"), StandardCharsets.UTF_8);
        // Waits until the printer has received the trimmed label. The text returned must also
        // contain the ZPL device.languages setting.
        assertTrue(printer.waitForPrinted(label.trim()).contains("\"device.languages\" \"zpl\""));
    }

    @Test
    public void onlyAllowedFilesOpenTheDialogAndImagesGoToTheGraphicService() throws Exception {
        Locale.setDefault(new Locale("tr"));
        assertTrue(TestPrintDialog.isAllowedFileType("label.Zpl"));
        assertTrue(TestPrintDialog.isAllowedFileType("notes.TXT"));
        assertTrue(TestPrintDialog.isAllowedFileType("job.prn"));
        assertTrue(TestPrintDialog.isAllowedFileType("photo.gif"));
        assertTrue(TestPrintDialog.isAllowedFileType("scan.BMP"));
        // jpeg is not in the accepted list, and a bare "zpl" with no dot counts as no extension.
        assertFalse(TestPrintDialog.isAllowedFileType("logo.jpeg"));
        assertFalse(TestPrintDialog.isAllowedFileType("zpl"));

        File folder = Files.createTempDirectory("local").toFile();
        // The files only need to exist, so four zero bytes are enough.
        Files.write(new File(folder, "logo.png").toPath(), new byte[4]);
        Files.write(new File(folder, "notes.doc").toPath(), new byte[4]);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("storage_type_selection", context.getString(R.string.local_storage_selection_title))
                .putString("local_storage_location", folder.getPath()).commit();
        Activity activity = Robolectric.buildActivity(AvailableFilesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.availableFileList);
        TestPrinter.waitFor(() -> list.getAdapter().getCount() == 2);

        // A .doc file is not accepted, so the long press opens no dialog.
        assertNull(longPress(activity, list, "notes.doc"));
        longPress(activity, list, "logo.png").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent graphic = shadowOf(activity).getNextStartedService();
        // An image goes to GraphicPrintService with the graphic file name set and no template
        // name.
        assertEquals(GraphicPrintService.class.getName(), graphic.getComponent().getClassName());
        assertEquals("logo.png", graphic.getStringExtra(PrinterService.GRAPHIC_FILE_NAME));
        assertNull(graphic.getStringExtra(PrinterService.TEMPLATE_FILE_NAME));
    }

    /** Long-presses the row of the named file; returns the test print dialog it opened, or null. */
    private static AlertDialog longPress(Activity activity, ListView list, String name) {
        // Presses every row whose name matches, and the listener must consume each press. A name
        // that does not match any row presses nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FileInformationItem) list.getAdapter().getItem(i)).getName())) {
                assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, i, i));
            }
        }
        // Runs the looper so that the dialog fragment has been added before it is looked up by
        // tag.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(TestPrintDialog.FRAGMENT_TAG);
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }
}
