package com.zebra.printconnect;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.zebra.printconnect.event.DiscoveredPrinterEvent;
import com.zebra.printconnect.event.DiscoveryFinishedEvent;
import com.zebra.printconnect.event.SelectedPrinterEvent;
import com.zebra.printconnect.event.ShowConnectionDialogEvent;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows recently selected printers, discovered printers and an option to add a printer manually.
 * Taps on printers handled here.
 */
public class DrawerFragment extends Fragment implements ExpandableListView.OnGroupClickListener,
    ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener,
    PrinterDrawerExpandableListAdapter.OnRefreshIconClickListener {

  /**
   * Drawer state is static, so the printer list, adapter and discovery flags are shared by every
   * instance and outlive any one view.
   */
  protected static ExpandableListView printerDrawer;
  protected static PrinterDrawerExpandableListAdapter expandableAdapter;
  private static final String LOG_TAG = DrawerFragment.class.getName();
  protected static List<DiscoveredPrinter> discoveredPrinters = new ArrayList<>();
  /**
   * Selected-printer events for MainActivity are queued here while paused and replayed in order by
   * onResume.
   */
  private static List<SelectedPrinterEvent> selectedPrinterEvents = new ArrayList<>();
  private static boolean discoveredBluetoothDevice = false;
  private static boolean networkDiscoComplete = false;
  private static boolean bluetoothDiscoComplete = false;
  private boolean isPaused = false;

  private static final int CHEVRON_STATE_DOWN = R.drawable.icon_chevron_down;
  private static final int CHEVRON_STATE_UP   = R.drawable.icon_chevron_up;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);

    // The instance is retained across configuration changes, so onCreate and onDestroy, and with
    // them the EventBus registration, run once per retained instance rather than per rotation.
    setRetainInstance(true);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.drawer_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The adapter is rebuilt with each new view but wraps the same static discoveredPrinters list,
    // so printers found earlier still show.
    expandableAdapter = new PrinterDrawerExpandableListAdapter(getActivity(),
                                                               SelectedPrinterManager.getPrinterHistory(),
                                                               discoveredPrinters);
    expandableAdapter.setOnRefreshIconClickListener(this);
    expandableAdapter.notifyDataSetChanged();
    printerDrawer = (ExpandableListView) view.findViewById(R.id.printerDrawer);
    printerDrawer.setAdapter(expandableAdapter);
    printerDrawer.setOnGroupClickListener(this);
    printerDrawer.setOnChildClickListener(this);
    printerDrawer.setOnGroupExpandListener(this);
    printerDrawer.setOnGroupCollapseListener(this);
  }

  @Override
  public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
    boolean handled = true;
    // Group 0 is recently selected printers, group 1 is discovered printers and group 2 opens
    // manual add. Returning false for group 0 leaves expand and collapse to the list view.
    if (groupPosition == PrinterDrawerExpandableListAdapter.DISCOVERED_PRINTERS_GROUP_ID) {
      // An empty discovered group starts discovery when it is expanded. A non-empty one only
      // toggles, so existing results are kept until the refresh icon is tapped.
      if (discoveredPrinters.isEmpty()) {
        if (printerDrawer.isGroupExpanded(groupPosition)) {printerDrawer.collapseGroup(groupPosition);}
        else {
          printerDrawer.expandGroup(groupPosition);
          discoveredPrinters.clear();
          startPrinterDiscovery();
        }
      } else {
        if (printerDrawer.isGroupExpanded(groupPosition)) {printerDrawer.collapseGroup(groupPosition);}
        else {printerDrawer.expandGroup(groupPosition);}
      }
    } else if (groupPosition == PrinterDrawerExpandableListAdapter.ADD_A_PRINTER_GROUP_ID) {
      Intent intent = new Intent(getActivity(), ManualAddPrinterActivity.class);
      startActivity(intent);
    } else {
      handled = false;
    }
    return handled;
  }

  /**
   * Callback method to be invoked when a child in this expandable list has been clicked.
   * <p>
   *
   * @param parent        The ExpandableListView where the click happened
   * @param groupPosition The group position that contains the child that was clicked
   * @param childPosition The child position within the group
   * @param id            The row id of the child that was clicked
   * @return True if the click was handled
   */
  @Override
  public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
    boolean handled = false;
    switch (groupPosition) {
      case PrinterDrawerExpandableListAdapter.RECENTLY_SELECTED_GROUP_ID:
      case PrinterDrawerExpandableListAdapter.DISCOVERED_PRINTERS_GROUP_ID:
        // Children of groups 0 and 1 are both printers, so both start a connection task. A null
        // child is still reported as handled.
        DiscoveredPrinter selectedPrinter = expandableAdapter.getChild(groupPosition, childPosition);
        if (selectedPrinter != null) {
          SelectedPrinterTask connectionTask = new SelectedPrinterTask(getActivity(), groupPosition, selectedPrinter);
          connectionTask.execute();
        }
        handled = true;
        break;
    }
    return handled;
  }

  /**
   * Callback method to be invoked when a group in this expandable list has been expanded.
   */
  @Override
  public void onGroupExpand(int groupPosition) {
    setChevronState(groupPosition, CHEVRON_STATE_DOWN);
  }

  /**
   * Callback method to be invoked when a group in this expandable list has been collapsed.
   */
  @Override
  public void onGroupCollapse(int groupPosition) {
    setChevronState(groupPosition, CHEVRON_STATE_UP);
  }

  /**
   * Get chevron imageview based on group position
   * @return chevron imageview
   */
  private ImageView getChevron(int groupPosition) {
    // Only groups 0 and 1 have chevrons. NO_ID matches no view, so the lookup returns null for
    // other groups and setChevronState skips them.
    int chevronId = View.NO_ID;
    switch (groupPosition) {
      case PrinterDrawerExpandableListAdapter.RECENTLY_SELECTED_GROUP_ID:
        chevronId = R.id.recentlySelectedChevron;
        break;
      case PrinterDrawerExpandableListAdapter.DISCOVERED_PRINTERS_GROUP_ID:
        chevronId = R.id.discoveredPrintersChevron;
        break;
      default:
        break;
    }
    return (ImageView) printerDrawer.findViewById(chevronId);
  }

  /**
   * Set the chevrons image based on up or down state
   * @param groupPosition printer history or discovered printers
   * @param chevronState up/down
   */
  private void setChevronState(int groupPosition, int chevronState) {
    ImageView chevron = getChevron(groupPosition);
    if (chevron != null) chevron.setImageResource(chevronState);
  }

  /**
   * Discovery only runs when the list is empty, which is why onRefreshIconClick clears it first.
   */
  public void startPrinterDiscovery() {
    printerDrawer.expandGroup(PrinterDrawerExpandableListAdapter.DISCOVERED_PRINTERS_GROUP_ID);

    if (discoveredPrinters.isEmpty()) {
      expandableAdapter.notifyDataSetChanged();
      // Discovery only starts when the refresh animation could be started
      if (expandableAdapter.startRefreshIconAnimation()) {
        // The flags are reset before discovery starts so the completion check waits for both
        // finish events of this run.
        discoveredBluetoothDevice = false;
        networkDiscoComplete = false;
        bluetoothDiscoComplete = false;
        DiscoverPrinters.doDiscovery(getActivity().getApplicationContext());
      }
    }
  }

  /**
   * OnClick for the refresh icon in the discovered printers group header
   */
  @Override
  public void onRefreshIconClick() {
    discoveredPrinters.clear();
    startPrinterDiscovery();
  }

  /**
   * onPause sets a flag to delay the handling of selected printer events if needed
   */
  @Override
  public void onPause() {
    super.onPause();
    isPaused = true;
  }

  /**
   * onResume clears any 'pending' printer events if we were paused so we can update properly
   */
  @Override
  public void onResume() {
    super.onResume();

    // Events are handled oldest first. Each one is removed only after it has been handled.
    while (selectedPrinterEvents.size() > 0) {
      SelectedPrinterHelper.handleSelectedPrinterEvent(selectedPrinterEvents.get(0));
      selectedPrinterEvents.remove(0);
    }

    isPaused = false;
  }

  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * Discovery counts as finished only once both the network and the Bluetooth finish events have
   * arrived, in either order. Other types only re-run the check.
   */
  public void onEventMainThread(DiscoveryFinishedEvent event) {
    if (event.getDiscoveryType().equals("NETWORK_DISCOVERY")) {
      networkDiscoComplete = true;
      Log.i(LOG_TAG, "Received network disco complete event");
    }
    else if (event.getDiscoveryType().equals("BLUETOOTH_DISCOVERY")) {
      bluetoothDiscoComplete = true;
      Log.i(LOG_TAG, "Received bt disco complete event");
    }

    if (networkDiscoComplete && bluetoothDiscoComplete) {
      Log.i(LOG_TAG, "Discovery process completed");
      expandableAdapter.notifyDataSetChanged();
      printerDrawer.expandGroup(PrinterDrawerExpandableListAdapter.DISCOVERED_PRINTERS_GROUP_ID);
      expandableAdapter.stopRefreshIconAnimation();
    }
  }

  public void onEventMainThread(DiscoveredPrinterEvent discoveredPrinterEvent) {
    DiscoveredPrinter discoveredPrinter = discoveredPrinterEvent.getDiscoveredPrinter();
    if (!discoveredBluetoothDevice && discoveredPrinter instanceof DiscoveredPrinterBluetooth) discoveredBluetoothDevice = true;
    discoveredPrinters.add(discoveredPrinter);
    expandableAdapter.notifyDataSetChanged();
  }

  public void onEventMainThread(ShowConnectionDialogEvent connectionDialogEvent) {
    Activity activity = connectionDialogEvent.getActivity();
    // While paused, the connection dialog for MainActivity is dropped, not queued. Other
    // activities always get it.
    if (!isPaused || !(activity instanceof MainActivity)) {
      SelectedPrinterHelper.showConnectionDialog(activity, connectionDialogEvent.isBluetoothPrinter());
    }
  }

  public void onEventMainThread(SelectedPrinterEvent printerConnectEvent) {
    Activity activity = printerConnectEvent.getActivity();
    // Only events for MainActivity are deferred while paused. Everything else is handled at once.
    boolean saveEvent = isPaused && activity instanceof MainActivity;
    if (saveEvent) selectedPrinterEvents.add(printerConnectEvent);
    else SelectedPrinterHelper.handleSelectedPrinterEvent(printerConnectEvent);
  }

}
