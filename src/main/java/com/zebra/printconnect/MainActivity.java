/*
 * Hosts the main screen. It picks a layout mode from the tablet and orientation checks, and adds
 * the retained drawer fragment plus, on tablets, a file list fragment. It swaps the dashboard
 * container between a selected-printer fragment and a no-printer fragment on each resume and when
 * an NFC connection returns. The printer drawer exists except on tablets in landscape; hasDrawer
 * records this and guards every use of drawerLayout's toggle. Resume and pause pair NFC foreground
 * dispatch with the sync receiver, and resume also publishes this instance through the static
 * field that getInstance returns. A static flag set from outside asks the next dashboard update to
 * close the drawer.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.zebra.printconnect.cloud.SyncResultReceiver;
import com.zebra.printconnect.file.zebraexamples.ZebraStorageData;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The activity contains the main view layout and loads the appropriate fragments.
 * Also implements the ActionBarDrawer for the Printer Selection Drawer
 */
public class MainActivity extends AppCompatActivity implements ActivityInterface, DialogInterface.OnDismissListener {

  /**
   * Created only in initializeDrawerLayout, so it stays null when hasDrawer is false; every use
   * checks hasDrawer first.
   */
  private ActionBarDrawerToggle drawerToggle;
  /**
   * Request code handed to NfcHelper when an NFC intent arrives; onActivityResult matches it to
   * refresh the drawer and dashboard.
   */
  public static final int NFC_CONNECTION_REQUEST = 0;
  private DrawerLayout drawerLayout;
  /**
   * Static reference set in onResume and returned by getInstance; it is null until the first
   * resume.
   */
  private static Activity mainActivity;
  /**
   * Request code for SettingsActivity; a matching result can re-run the error reporting setup.
   */
  public static final int SETTING_ACTIVITY_REQUEST_CODE = 200;
  // Attributes used to keep track of the drawer slide direction
  private boolean wasOpening;
  /**
   * Last slideOffset seen by onDrawerSlide, starting at 0; it is used to tell opening from
   * closing.
   */
  private float previousOffset;

  /**
   * Static so it can be set without an instance; the next dashboard update that finds a selected
   * printer consumes it and resets it.
   */
  private static boolean closeDrawerOnUpdate = false;

  /**
   * False only for tablets in landscape, where no drawer layout is initialised.
   */
  private boolean hasDrawer;
  /**
   * Registered in onResume and unregistered in onPause, so the two calls always come in pairs
   * across the foreground period.
   */
  private final SyncResultReceiver syncResultReceiver = new SyncResultReceiver(this);

  @Override
  public Activity getInstance() {
    return mainActivity;
  }

  /**
   * Sets the shared flag that updateDashboardFragment reads.
   */
  public static void setCloseDrawerOnUpdate(boolean shouldCloseDrawer) {
    closeDrawerOnUpdate = shouldCloseDrawer;
  }

  /**
   * Delegates to SelectedPrinterHelper when a dialog that uses this activity as its dismiss
   * listener closes.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    SelectedPrinterHelper.dismissConnectionDialog(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupCrashlytics();

    setContentView(R.layout.activity_main);

    if (TabletConfigurationHelper.isTabletConfiguration(this)) {

      // Allow both portrait / landscape In multi-frame layout
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

      final FragmentManager fragmentManager = getFragmentManager();

      // The tag lookup keeps a recreated activity from stacking a second file list fragment on top
      // of the one the fragment manager restored.
      if (fragmentManager.findFragmentByTag("tablet_file_list_fragment") == null) {
        RecursiveFileListFragment tabletFileListFrag = new RecursiveFileListFragment();
        Bundle args = new Bundle();
        // The helper travels as a Serializable argument, so it is kept with the fragment's
        // arguments across recreation.
        args.putSerializable("recursiveFileListHelper", new RecursiveFileListFragment.TabletRecursiveFileListHelper());
        tabletFileListFrag.setArguments(args);

        fragmentManager.beginTransaction()
          .replace(R.id.tabletFileListFragmentContainer, tabletFileListFrag,
                   "tablet_file_list_fragment")
          .commit();
      }
    } else {

      // NON-Tablet devices can only support Portrait
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // With readAgain true the XML defaults are applied on every create, but setDefaultValues only
    // fills keys that have no value yet.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
    ZebraStorageData.ensureZebraExamplePreferencesSet(this);
    String defaultTitle = getText(R.string.selected_printer).toString();

    // A title saved by onSaveInstanceState is restored after recreation, so the drawer-dependent
    // title survives rotation; otherwise the selected printer title is used.
    if (savedInstanceState != null) {
      setTitle(savedInstanceState.getString("title", defaultTitle));
    } else {
      setTitle(defaultTitle);
    }

    // Loaded here so the history is in place for the drawer fragment's adapter, which reads
    // getPrinterHistory when its view is created.
    SelectedPrinterManager.populatePrinterHistoryFromPreferences(this);

    loadDrawerFragment();

    //tablets in landscape have no drawer - otherwise, initialize drawer layout
    if (TabletConfigurationHelper.isTabletConfiguration(this) && TabletConfigurationHelper.isLandscapeConfiguration(this)) {
      hasDrawer = false;
    } else {
      hasDrawer = true;
      initializeDrawerLayout();
    }

    //Force the action overflow icon to show even on devices with a hardware menu key
    try {
      // Reflection clears the private sHasPermanentMenuKey field of ViewConfiguration. Any
      // failure, such as the field not existing, is caught and only printed, so the activity still
      // starts.
      ViewConfiguration config = ViewConfiguration.get(this);
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if (menuKeyField != null) {
        menuKeyField.setAccessible(true);
        menuKeyField.setBoolean(config, false);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reporting runs only when the error reporting preference is true (default true) and the
   * version's VersionIterative part does not contain DEV. Example: preference true and
   * VersionIterative holding DEV gives disableCrashlytics true, so Fabric is never started. An
   * empty version map skips the DEV check.
   */
  private void setupCrashlytics() {
    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    boolean disableCrashlytics = !sharedPref.getBoolean(this.getString(R.string.error_reporting_enabled), true);
    final Map<String, String> versionValues = UIHelper.parseVersionInfo(UIHelper.getApplicationVersion(getApplicationContext()));
    if (!versionValues.isEmpty()) {
      disableCrashlytics |= versionValues.get("VersionIterative").contains("DEV");
    }
    if (!disableCrashlytics) {
      CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(disableCrashlytics).build();
      Fabric.with(this, new Crashlytics.Builder().core(core).build(), new Crashlytics());
    }
  }

  /**
   * Reuses the retained drawer fragment found by tag, so a recreation keeps its discovery state; a
   * new one is added only when none exists.
   */
  protected void loadDrawerFragment() {
    final FragmentManager fragmentManager = getFragmentManager();
    DrawerFragment drawerFragment = (DrawerFragment) fragmentManager.findFragmentByTag("drawer_fragment");
    if (drawerFragment == null) {
      drawerFragment = new DrawerFragment();

      // Create Fragment to populate drawer
      fragmentManager.beginTransaction().add(R.id.drawerFragmentContainer, drawerFragment, "drawer_fragment").commit();
    }
  }

  /**
   * Chooses the dashboard fragment by whether a printer is selected. The close-drawer flag is only
   * honoured and cleared in the selected case, so it stays set while no printer is selected.
   */
  private void updateDashboardFragment() {
    if (SelectedPrinterManager.getSelectedPrinter(getApplicationContext()) != null) {
      if (closeDrawerOnUpdate) {
        closeDrawer();
        closeDrawerOnUpdate = false;
      }
      showSelectedPrinterFragment();
    } else {
      showNoPrinterSelectedFragment();
    }
  }

  /**
   * Removes the no-printer fragment, then adds a new selected-printer fragment, or refreshes the
   * existing one in place instead of replacing it.
   */
  public void showSelectedPrinterFragment() {
    removeFragment("no_selected_printer_fragment");
    PrinterSelectedFragment fragment = (PrinterSelectedFragment) getFragmentManager().findFragmentByTag("selected_printer_fragment");
    if (fragment == null) {
      fragment = new PrinterSelectedFragment();
      getFragmentManager().beginTransaction().replace(R.id.selectedPrinterFragmentContainer, fragment, "selected_printer_fragment").commit();
    } else {
      fragment.updateSelectedPrinterInfo();
    }
  }

  /**
   * Unlike the selected case, a new NoPrinterSelectedFragment replaces the container on every
   * call.
   */
  public void showNoPrinterSelectedFragment() {
    removeFragment("selected_printer_fragment");
    Fragment fragment = new NoPrinterSelectedFragment();
    getFragmentManager().beginTransaction().replace(R.id.selectedPrinterFragmentContainer, fragment, "no_selected_printer_fragment").commit();
  }

  /**
   * Does nothing when no fragment carries the tag.
   */
  public void removeFragment(String tag ) {
    FragmentManager fragmentManager = getFragmentManager();
    Fragment fragment = fragmentManager.findFragmentByTag(tag);
    if (fragment != null) {
      fragmentManager.beginTransaction().remove(fragment).commit();
    }
  }

  /**
   * Does nothing on tablets in landscape, where drawerLayout was never set.
   */
  public void closeDrawer() {
    if (hasDrawer) {
      drawerLayout.closeDrawer(GravityCompat.START);
    }
  }

  /**
   * Set title to the "select printer" string if the drawer is opening or "selected printer" if closing
   */
  private void initializeDrawerLayout() {
    drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_printer_drawer, R.string.close_printer_drawer) {
      @Override
      public void onDrawerSlide(View drawerView, float slideOffset) {
        // Direction is judged against the previous call's offset. Example: offsets 0.1 then 0.3
        // mean opening; with wasOpening false that is a change, so the title becomes select
        // printer. A following 0.2 means closing, another change, and the title returns to
        // selected printer. Titles change only when the direction flips, not on every slide step.
        boolean isOpening = previousOffset < slideOffset;
        boolean isDirectionChanging = isOpening != wasOpening;

        if (isOpening && isDirectionChanging) {
          setTitle(R.string.select_printer);
        } else if(!isOpening && isDirectionChanging) {
          setTitle(R.string.selected_printer);
        }

        // Both values must be stored after the title check, since the next call compares against
        // them.
        previousOffset = slideOffset;
        wasOpening = isOpening;

        super.onDrawerSlide(drawerView, slideOffset);
      }
    };

    // The toggle also acts as the drawer listener, which is what makes onDrawerSlide run.
    drawerLayout.setDrawerListener(drawerToggle);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Calling syncState after the state is restored makes the toggle icon match whether the drawer
    // is open.
    if (hasDrawer) drawerToggle.syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (hasDrawer) drawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean itemSelected = false;

    int id = item.getItemId();

    switch (id) {
      case R.id.action_settings:
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, SETTING_ACTIVITY_REQUEST_CODE);
        itemSelected = true;
        break;
      case R.id.about_dialog:
        // Any existing about dialog is removed in the same transaction that shows the new one, so
        // at most one dialog with the tag is present.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        final FragmentManager fragmentManager = getFragmentManager();
        final AboutDialogFragment fragment = (AboutDialogFragment) fragmentManager.findFragmentByTag("about_dialog");
        if (fragment != null) {
          transaction.remove(fragment);
        }

        AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
        aboutDialogFragment.show(transaction, "about_dialog");
        itemSelected = true;
        break;
      default:
        // Without a drawer, drawerToggle is null, so the toggle is skipped. Otherwise the toggle
        // gets the item first (the home button opens or closes the drawer), and then the
        // superclass does.
        if((!hasDrawer || !drawerToggle.onOptionsItemSelected(item)) && !super.onOptionsItemSelected(item)) {
          itemSelected = false;
        } else {
          itemSelected = true;
        }
    }
    return itemSelected;
  }

  /**
   * Called when the user wants to leave the current UI.
   */
  @Override
  public void onPause() {
    super.onPause();
    // Foreground dispatch is turned off here and back on in onResume, since the platform allows it
    // only while the activity is in the foreground.
    NfcHelper.disableForegroundDispatch(this);
    syncResultReceiver.unregister();
  }

  /**
   * Updates the dashboard fragment and enables NFC foreground dispatch.
   */
  @Override
  public void onResume() {
    super.onResume();

    // Refreshed on each resume, so getInstance returns the activity currently in front.
    mainActivity = this;
    // Re-evaluated on each resume, so a printer selected while another activity was in front is
    // shown on return.
    updateDashboardFragment();

    NfcHelper.enableForegroundDispatch(this);
    syncResultReceiver.register();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saves the current title, which follows the drawer direction, for onCreate to restore.
    outState.putString("title", getTitle().toString());
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onNewIntent(Intent intent) {
    // NFC intents reach this activity through foreground dispatch. They are handed to NfcHelper
    // with NFC_CONNECTION_REQUEST, so the result comes back to onActivityResult.
    NfcHelper.startConnectionActivity(this, intent, NFC_CONNECTION_REQUEST, true);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case NFC_CONNECTION_REQUEST:
        // DrawerFragment's adapter is a static field set in its onViewCreated. It is refreshed
        // before the dashboard update and the drawer close.
        DrawerFragment.expandableAdapter.notifyDataSetChanged();
        updateDashboardFragment();
        closeDrawer();
        break;
      case SETTING_ACTIVITY_REQUEST_CODE:
        // re-run the Crashlytics setup when the settings report this result code
        if (resultCode == SettingsActivity.UPDATE_ERROR_REPORTING) {
          setupCrashlytics();
        }
        break;
    }
  }

  /**
   * Close drawer on back button press if open, otherwise activate default back button behavior
   */
  @Override
  public void onBackPressed() {
    // drawerLayout is null when there is no drawer, so back then always takes the default path.
    if (drawerLayout != null && drawerLayout.isDrawerVisible(findViewById(R.id.drawerFragmentContainer))) {
      closeDrawer();
    } else {
      super.onBackPressed();
    }
  }

}
