/*
 * Checks the first screen of MainActivity on a phone and on tablets in both orientations. Each
 * test runs the same checks through startAndCheck: the dashboard, the drawer groups and the
 * options menu. It then checks which layout parts exist for that screen size. The texts helper
 * flattens a view tree into lines, and SelectPrinterTest uses it as well.
 */
package com.zebra.printconnect;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestPrinter.resetApp();
    }

    /**
     * Walks the tree depth first and appends the text of each visible TextView followed by a
     * newline. A subtree that is not visible is skipped along with all of its children. For
     * example, a visible group holding "A" and a hidden "B" gives "A\n".
     */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * Holds the checks that every screen size shares. The drawer texts also fix the row positions
     * that other tests click by index.
     */
    private MainActivity startAndCheck() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String dashboard = texts(activity.findViewById(R.id.selectedPrinterFragmentContainer));
        assertTrue(dashboard, dashboard.contains("No printer selected"));
        ExpandableListView drawer = activity.findViewById(R.id.printerDrawer);
        assertEquals("Recently selected\nDiscovered printers\nRefresh\n+ Add a printer by address\n", texts(drawer));
        // The options menu is not inflated by setup, so it is built into a RoboMenu by hand.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        assertEquals("About", menu.findItem(R.id.about_dialog).getTitle().toString());
        return activity;
    }

    @Test
    public void phoneShowsDashboardDrawerAndMenu() {
        MainActivity activity = startAndCheck();
        assertNotNull(activity.findViewById(R.id.drawerLayout));
        // The phone layout has no tablet file list fragment.
        assertNull(activity.getFragmentManager().findFragmentByTag("tablet_file_list_fragment"));
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The Settings item must start an intent that resolves to SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().resolveActivity(activity.getPackageManager()).getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp-port")
    public void tabletPortraitAddsFileList() {
        MainActivity activity = startAndCheck();
        assertNotNull(activity.findViewById(R.id.drawerLayout));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("tablet_file_list_fragment"));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletLandscapeHasNoDrawerLayout() {
        MainActivity activity = startAndCheck();
        assertNull(activity.findViewById(R.id.drawerLayout));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("tablet_file_list_fragment"));
    }
}
