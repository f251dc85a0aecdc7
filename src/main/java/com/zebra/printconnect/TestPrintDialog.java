package com.zebra.printconnect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

/**
 * Dialog used to display all information related to performing a test print
 */

public class TestPrintDialog extends DialogFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Used to identify this dialog for fragment management
     */
    public static final String FRAGMENT_TAG = "test_print_dialog";

    /**
     * The key that the selected file filename is passed up to this dialog with
     */

    public static final String SELECTED_FILE_NAME_KEY = "selectedFileName";


    @SuppressWarnings({"unused"})
    private static final String TAG = "TEST_PRINT_DIALOG";

    private AlertDialog testPrintDialog;


    /**
     * Builds the dialog from the file name in the fragment arguments and the printer currently
     * chosen in SelectedPrinterManager. The printer line is refreshed later by
     * onSharedPreferenceChanged.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must carry SELECTED_FILE_NAME_KEY. The name is shown as is and, on Print,
        // passed to isGraphicFile, which calls toUpperCase on it.
        String selectedFileName = getArguments().getString(SELECTED_FILE_NAME_KEY);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View printDialogView =  View.inflate(getActivity(), R.layout.test_print_dialog, null);
        TextView selectedFileValue = (TextView) printDialogView.findViewById(R.id.selectedFileValue);
        TextView selectedPrinterValue = (TextView) printDialogView.findViewById(R.id.selectedPrinterValue);

        builder.setTitle(R.string.print_job)
                .setView(printDialogView)
                .setPositiveButton(R.string.print, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        performTestPrint(selectedFileName);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        selectedFileValue.setText(selectedFileName);

        setPrintDialogSelectedPrinterText(SelectedPrinterManager.getPrinterIdentifier(), selectedPrinterValue);

        // Kept in a field so onSharedPreferenceChanged can reach the printer TextView. It stays
        // null until this line, which is why that callback checks for null.
        testPrintDialog = builder.create();

        // Paired with unregisterSelectedPrinterChange in onDestroy, so updates continue for the
        // whole life of the fragment, not just while the dialog is shown.
        registerSelectedPrinterChange();

        return testPrintDialog;
    }

    /**
     * Helper method to set the text of the {@link TextView} that displays which printer is currently selected.
     * If an identifier is passed in, it will be displayed. Otherwise, a generic "no printer selected" message will be displayed.
     * @param identifier
     * @param selectedPrinterValue
     */

    private void setPrintDialogSelectedPrinterText(@Nullable String identifier, TextView selectedPrinterValue) {
        // Null and empty identifiers both count as no printer selected.
        if(identifier == null || identifier.isEmpty()) {
            selectedPrinterValue.setText(R.string.no_printer_selected);
        } else {
            selectedPrinterValue.setText(identifier);
        }
    }

    /**
     * Helper method that determines if a given filename represents a graphic file format supported by this app
     * @param filename
     * @return
     */

    private static boolean isGraphicFile(String filename) {
        // Matching is by suffix only, using Locale.US so the result does not change with the
        // device language. For example "Logo.png" is a graphic file, but "logo.jpeg" is not
        // because ".JPEG" is not in the list.
        String ucFilename = filename.toUpperCase(Locale.US);
        String[] allowedExt = {".JPG", ".PNG", ".BMP", ".GIF"};

        for(String thisExt : allowedExt) {
            if(ucFilename.endsWith(thisExt)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Template and text extensions are checked first, then the graphic ones. "label.Zpl" and
     * "photo.GIF" both pass; "notes.doc" does not.
     */
    public static boolean isAllowedFileType(String filename) {
        String ucFilename = filename.toUpperCase(Locale.US);
        String[] allowedExt = {".ZPL", ".TXT", ".PRN"};

        for(String thisExt : allowedExt) {
            if(ucFilename.endsWith(thisExt)) {
                return true;
            }
        }

        // If we got to this point, check if this is a graphic file, too
        return isGraphicFile(filename);
    }

    /**
     * Start the print service with information selected by the user
     * @param selectedFileName
     */

    private void performTestPrint(String selectedFileName) {
        Intent serviceIntent = new Intent();

        // Distinguish between printing a template and image
        // If this is a graphic file, use a GraphicPrintService
        if(isGraphicFile(selectedFileName)) {
            serviceIntent.setComponent(new ComponentName("com.zebra.printconnect",
                    "com.zebra.printconnect.print.GraphicPrintService"));
            serviceIntent.putExtra("com.zebra.printconnect.PrintService.GRAPHIC_FILE_NAME", selectedFileName);
        } else {    // Use a template print service otherwise (assume it's a template file)
            serviceIntent.setComponent(new ComponentName("com.zebra.printconnect",
                    "com.zebra.printconnect.print.TemplatePrintService"));
            serviceIntent.putExtra("com.zebra.printconnect.PrintService.TEMPLATE_FILE_NAME", selectedFileName);
            // Template prints are sent an empty variable data map.
            serviceIntent.putExtra("com.zebra.printconnect.PrintService.VARIABLE_DATA", new HashMap<String, String>());
        }

        getActivity().startService(serviceIntent);
    }

    /**
     * Register as a preference change listener so this dialog will be updated if the selected printer is changed while
     * this dialog is visible
     */

    private void registerSelectedPrinterChange() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering here matches the registration made in onCreateDialog. Without it, this
        // fragment would stay registered on the default SharedPreferences after it is destroyed.
        unregisterSelectedPrinterChange();
    }

    /**
     * Unregister as a preference change listener now that this dialog is dismissed
     */

    private void unregisterSelectedPrinterChange() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * We only care about preference changes that pertain to which printer has been selected so we know when to update
     * this dialog's contents
     * @param sharedPreferences
     * @param key
     */

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only keys starting with the printer type key trigger a refresh. The TextView is looked
        // up again from the dialog because the one found in onCreateDialog was a local variable.
        if(key.startsWith(SelectedPrinterManager.getPrinterTypeKey()) && testPrintDialog != null) {
            setPrintDialogSelectedPrinterText(SelectedPrinterManager.getPrinterIdentifier(), (TextView) testPrintDialog.findViewById(R.id.selectedPrinterValue));
        }
    }
}
