/*
 * Tests adding a printer by typing its address: drawer row 2 starts ManualAddPrinterActivity,
 * whose Select button is enabled only while the field has text. A reachable address makes the
 * printer the selection and finishes the screen; an unreachable one shows an error dialog and
 * keeps the screen open. The main activity is built once per test, paused while the add screen
 * runs and resumed to check its dashboard, and a fake printer from TestPrinter answers at
 * TestPrinter.HOST only in tests that start it.
 */
package com.zebra.printconnect;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManualAddPrinterTest {
    private TestPrinter printer;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        TestPrinter.resetApp();
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The unreachable-address test starts no printer, so this can be null.
        if (printer != null) {
            printer.close();
        }
    }

    /** Opens "add a printer" from the drawer, types the address and taps Select. */
    private ManualAddPrinterActivity add(String address) {
        // The started intent is resolved through the package manager, proving it names the
        // declared add-printer activity.
        TestPrinter.clickRow(main.get().findViewById(R.id.printerDrawer), 2);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ManualAddPrinterActivity.class.getName(), intent.resolveActivity(main.get().getPackageManager()).getClassName());
        // Main is paused as it would be with another screen in front; tests resume it when they
        // need the dashboard.
        main.pause();
        ManualAddPrinterActivity activity = Robolectric.buildActivity(ManualAddPrinterActivity.class, intent).setup().get();
        EditText field = activity.findViewById(R.id.printerNameInput);
        Button select = activity.findViewById(R.id.addPrinterSelect);
        // Select starts disabled while the field is empty and turns on once text is typed.
        assertFalse(select.isEnabled());
        field.setText(address);
        assertTrue(select.isEnabled());
        select.performClick();
        return activity;
    }

    @Test
    public void reachableAddressIsSelected() throws Exception {
        printer = TestPrinter.start(Collections.emptyMap());
        ManualAddPrinterActivity activity = add(TestPrinter.HOST);
        // Finishing marks a successful selection; resuming main redraws the dashboard for the new
        // printer.
        TestPrinter.waitFor(activity::isFinishing);
        main.resume();
        String dashboard = StartTest.texts(TestPrinter.laidOut(main.get().findViewById(R.id.selectedPrinterFragmentContainer)));
        assertTrue(dashboard, dashboard.contains("LabelPrinter1\nModel LP4 203dpi ZPL\nConnected via NETWORK\n"));
    }

    @Test
    public void emptiedFieldDisablesSelectAndUnreachableAddressGivesError() {
        // No printer was started, so connecting to HOST fails.
        ManualAddPrinterActivity activity = add(TestPrinter.HOST);
        TestPrinter.waitFor(() -> TestPrinter.dialog(activity, "error_dialog") != null);
        assertEquals("Printer not found.\nCould not connect to the printer. Check that it is on and within reach.",
                TestPrinter.dialog(activity, "error_dialog"));
        assertFalse(activity.isFinishing());
        // A failed add leaves nothing selected.
        assertNull(SelectedPrinterManager.getSelectedPrinter());
        ((EditText) activity.findViewById(R.id.printerNameInput)).setText("");
        assertFalse(activity.findViewById(R.id.addPrinterSelect).isEnabled());
    }

    @Test
    public void printerSilentOnDiscoveryIsQueriedAtTypedAddressWithoutLeadingZeros() throws Exception {
        printer = TestPrinter.start(Collections.singletonMap("device.friendly_name", "Back office"));
        // Discovery is sent to a port the fake printer does not use, so the printer must be found
        // by querying the typed address.
        System.setProperty("zebra.discovery.port", String.valueOf(TestPrinter.DISCOVERY_PORT + 1));
        ManualAddPrinterActivity activity = add(("." + TestPrinter.HOST).replace(".", ".00").substring(1));
        TestPrinter.waitFor(activity::isFinishing);
        // The selected address is the host without the added zeros, and the friendly name comes
        // from device.friendly_name.
        assertEquals(TestPrinter.HOST, SelectedPrinterManager.getSelectedPrinter().address);
        assertEquals("Back office", SelectedPrinterManager.getFriendlyName());
    }
}
