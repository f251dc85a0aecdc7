/*
 * Supplies the rows of a printer drawer list that has three fixed groups: recently selected
 * printers at position 0, discovered printers at position 1, and an add-a-printer header at
 * position 2 with no children. The two printer lists are passed in by reference, and each group
 * position also serves as the group's view type. The refresh button is found the first time the
 * discovered-printers header is built and kept after that. The static refreshIconSpinning flag
 * links startRefreshIconAnimation, stopRefreshIconAnimation, the animation's repeat callback and
 * the empty-row text. Calling stop only clears the flag, and the icon stops turning at its next
 * repeat.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import java.util.List;

public class PrinterDrawerExpandableListAdapter extends BaseExpandableListAdapter
{
   /**
    * Group positions are also returned as group view types, so each position always gets its own
    * header layout when views are recycled.
    */
   public static final int DISCOVERED_PRINTERS_GROUP_ID = 1;
   public static final int RECENTLY_SELECTED_GROUP_ID = 0;
   public static final int ADD_A_PRINTER_GROUP_ID = 2;
   /**
    * Static, so every adapter instance shares it. animateRefreshIcon sets it to true and
    * stopRefreshIconAnimation clears it, and the spinning rotation reads it on each repeat.
    */
   public static boolean refreshIconSpinning = false;
   private static final int GROUP_COUNT = 3;
   /**
    * Caps the recently selected group; a list of 5 printers still shows only the first 3 rows.
    */
   private static final int MAX_RECENTLY_SELECTED_CHILDREN = 3;
   /**
    * An empty printer group still reports one child, so a placeholder row with an explanatory
    * message can be drawn.
    */
   private static final int MIN_CHILD_ITEMS = 1;
   
   private Activity activity;
   private List<DiscoveredPrinter> recentlySelectedPrinters;
   private List<DiscoveredPrinter> discoveredPrinters;
   private OnRefreshIconClickListener refreshIconClickListener;
   /**
    * Stays null until getGroupView first builds the discovered-printers header; until then,
    * animation requests have no icon to act on.
    */
   private ImageView refreshButton;
   
   public PrinterDrawerExpandableListAdapter(Activity activity, List<DiscoveredPrinter> recentlySelectedPrinters, List<DiscoveredPrinter> discoveredPrinters)
   {
      this.activity = activity;
      this.recentlySelectedPrinters = recentlySelectedPrinters;
      this.discoveredPrinters = discoveredPrinters;
   }
   
   /**
    * Returns false without doing anything when a spin is already in progress. It returns true
    * otherwise, even when refreshButton is still null and no animation starts.
    */
   public boolean startRefreshIconAnimation()
   {
      if(refreshIconSpinning == false) {
         animateRefreshIcon();
         return true;
      }
      
      return false;
   }
   
   private void animateRefreshIcon()
   {
      if(refreshButton != null) {
         // Begin a rotation animation on the refresh icon
         Animation rotation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_rotate);
         rotation.setAnimationListener(new Animation.AnimationListener()
         {
            @Override
            public void onAnimationStart(Animation animation) { }
   
            @Override
            public void onAnimationEnd(Animation animation) { }
   
            @Override
            public void onAnimationRepeat(Animation animation) {
               // The animation is never cancelled directly. Once the flag is cleared, the next
               // repeat removes the animation and enables the button again.
               if(refreshIconSpinning == false) {
                  refreshButton.clearAnimation();
                  refreshButton.setEnabled(true);
               }
            } });
         
         // Disabling the button makes its click handler ignore taps while the icon is spinning.
         refreshButton.setEnabled(false);
         refreshIconSpinning = true;
         refreshButton.startAnimation(rotation);
      }
   }
   
   public void stopRefreshIconAnimation()
   {
      refreshIconSpinning = false;
   }
   
   /**
    * Expanded groups show the down chevron and collapsed groups show the up chevron.
    */
   private void setChevronState(View groupView, int chevronViewId, boolean isExpanded)
   {
      ImageView chevron = (ImageView)groupView.findViewById(chevronViewId);
      
      if(isExpanded) {
         chevron.setImageResource(R.drawable.icon_chevron_down);
      } else {
         chevron.setImageResource(R.drawable.icon_chevron_up);
      }
   }

   public int getGroupCount()
   {
      return GROUP_COUNT;
   }
   
   /**
    * Example: 5 recent printers report 3 children, 0 recent printers report 1 placeholder child,
    * and 0 discovered printers also report 1 placeholder child.
    */
   public int getChildrenCount(int groupPosition)
   {
      int childCount = 0;
      switch(groupPosition) {
         case RECENTLY_SELECTED_GROUP_ID:
            // Check if we have any recently selected printers saved
            if(recentlySelectedPrinters.size() == 0) {
               childCount = MIN_CHILD_ITEMS;
            } else if(recentlySelectedPrinters.size() > MAX_RECENTLY_SELECTED_CHILDREN) {
               childCount = MAX_RECENTLY_SELECTED_CHILDREN;
            } else {
               childCount = recentlySelectedPrinters.size();
            } break;
         case DISCOVERED_PRINTERS_GROUP_ID:
            // Check if we have found any discovered printers
            if(discoveredPrinters.size() == 0) {
               childCount = MIN_CHILD_ITEMS;
            } else {
               childCount = discoveredPrinters.size();
            } break;
         case ADD_A_PRINTER_GROUP_ID:
            childCount = 0; break;
      }
      
      return childCount;
   }
   
   public int getGroupType(int groupPosition)
   {
      return groupPosition;
   }
   
   public int getGroupTypeCount()
   {
      return GROUP_COUNT;
   }
   
   /**
    * Returns the live backing list itself. The add-a-printer group and any unknown position return
    * null.
    */
   public List<DiscoveredPrinter> getGroup(int groupPosition)
   {
      List<DiscoveredPrinter> group = null;
      switch(groupPosition) {
         case RECENTLY_SELECTED_GROUP_ID:
            group = recentlySelectedPrinters; break;
         case DISCOVERED_PRINTERS_GROUP_ID:
            group = discoveredPrinters; break;
         case ADD_A_PRINTER_GROUP_ID:
            group = null; break;
      }
      
      return group;
   }
   
   /**
    * When the group's list is empty, the single placeholder child maps to null rather than to a
    * list index. Recent-group positions never exceed 2 because getChildrenCount caps that group at
    * 3 rows.
    */
   public DiscoveredPrinter getChild(int groupPosition, int childPosition)
   {
      DiscoveredPrinter child = null;
      switch(groupPosition) {
         case RECENTLY_SELECTED_GROUP_ID:
            if(recentlySelectedPrinters.size() > 0) {
               child = recentlySelectedPrinters.get(childPosition);
            } else {
               child = null;
            } break;
         case DISCOVERED_PRINTERS_GROUP_ID:
            if(discoveredPrinters.size() > 0) {
               child = discoveredPrinters.get(childPosition);
            } else {
               child = null;
            } break;
         case ADD_A_PRINTER_GROUP_ID:
            child = null; break;
      }
      
      return child;
   }
   
   /**
    * Group IDs are spaced 100000 apart, so a child ID can add its position without colliding with
    * the next group, as long as a group has fewer than 100000 children.
    */
   public long getGroupId(int groupPosition)
   {
      return 100000L * groupPosition;
   }
   
   /**
    * Example: group 1, child 4 gives 100004. IDs are based on position, not on which printer is in
    * that row.
    */
   public long getChildId(int groupPosition, int childPosition)
   {
      return (100000L * groupPosition) + (childPosition);
   }
   
   public boolean hasStableIds()
   {
      return true;
   }
   
   public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
   {
      // Inflate the view for this group so that we can use it to populate the group views
      // Make sure we are not inflating the layout if it has been inflated already
      if(convertView == null) {
         // Inflate the appropriate layout for the group depending on its position
         LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         
         switch(groupPosition) {
            case RECENTLY_SELECTED_GROUP_ID:
               convertView = inflater.inflate(R.layout.drawer_header_recently_selected, parent, false);
               setChevronState(convertView, R.id.recentlySelectedChevron, isExpanded);
               break;
            case DISCOVERED_PRINTERS_GROUP_ID:
               convertView = inflater.inflate(R.layout.drawer_header_discovered_printers, parent, false);
               setChevronState(convertView, R.id.discoveredPrintersChevron, isExpanded);
               break;
            case ADD_A_PRINTER_GROUP_ID:
               convertView = inflater.inflate(R.layout.drawer_header_add_printer, parent, false);
               break;
         }
      }
      // See if we need to set the click listener on the refresh button
      if(groupPosition == DISCOVERED_PRINTERS_GROUP_ID &&
         refreshButton == null)
      {
         refreshButton = (ImageView)convertView.findViewById(R.id.refreshButton);
         if(refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // Call the user's onClick event if the button is enabled
                  if(refreshIconClickListener != null &&
                     refreshButton.isEnabled())
                  {
                     refreshIconClickListener.onRefreshIconClick();
                  }
               } });
            
            // If a spin was already running when the header was first built, the chevron is set
            // and the animation is started on the new button. This lets a header that appears
            // mid-discovery show the spinning state.
            if(refreshIconSpinning) {
               ImageView chevron = (ImageView)convertView.findViewById(R.id.discoveredPrintersChevron);
               if(chevron != null) {
                  if(isExpanded) {
                     chevron.setImageResource(R.drawable.icon_chevron_down);
                  } else {
                     chevron.setImageResource(R.drawable.icon_chevron_up);
                  }
               }
               animateRefreshIcon();
            }
         }
      }
      
      return convertView;
   }
   
   public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
   {
      // Make sure we are not inflating the layout if it has been inflated already
      if(convertView == null) {
         // Inflate a layout for this child view to live in
         LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(R.layout.drawer_item_printer, parent, false);
      }
      // Each child layout holds both a message text and a printer row, and exactly one of them is
      // made visible below.
      TextView emptyText = (TextView)convertView.findViewById(R.id.printerDrawerEmptyText);
      LinearLayout drawerPrinterItem = (LinearLayout)convertView.findViewById(R.id.drawerPrinterItem);
      // Make sure the child looks how we want it to look based on its context
      if(groupPosition == RECENTLY_SELECTED_GROUP_ID &&
         recentlySelectedPrinters.isEmpty()) {
         emptyText.setVisibility(View.VISIBLE);
         drawerPrinterItem.setVisibility(View.GONE);
         emptyText.setText(R.string.no_recently_selected_printers);
      } else if(groupPosition == DISCOVERED_PRINTERS_GROUP_ID &&
                discoveredPrinters.isEmpty()) {
         emptyText.setVisibility(View.VISIBLE);
         drawerPrinterItem.setVisibility(View.GONE);
         // An empty discovered group reads as "discovering" while the refresh spin is active, and
         // as "none found" otherwise.
         if(refreshIconSpinning) {
            emptyText.setText(R.string.discovering_printers);
         } else {
            if(discoveredPrinters.isEmpty()) {
               emptyText.setText(R.string.no_discovered_printers);
            }
         }
      } else {
         emptyText.setVisibility(View.GONE);
         drawerPrinterItem.setVisibility(View.VISIBLE);
         // Give the list item a view ID so that we can reference it later
         convertView.setId((int)this.getChildId(groupPosition, childPosition));
         // Get the discovered printer for this list item and populate it in the list item
         DiscoveredPrinter discoveredPrinter = this.getChild(groupPosition, childPosition);
         populatePrinterListItem(convertView, discoveredPrinter);
      }
      
      return convertView;
   }
   
   /**
    * Does nothing for a null printer. Wi-Fi is the default icon, and Bluetooth printers replace
    * it. The drawable ID is also stored as the icon's tag so that it can be read back from the
    * view.
    */
   private void populatePrinterListItem(View listItemView, DiscoveredPrinter currentPrinter)
   {
      if(currentPrinter != null) {
         // Set the connection icon and content description according to the connection type of this printer
         int connectionIconId = R.drawable.icon_wifi;
         String contentDescription = activity.getApplicationContext().getResources().getString(R.string.printer_is_connected_via_wifi_content);
         if(currentPrinter instanceof DiscoveredPrinterBluetooth) {
            connectionIconId = R.drawable.icon_bluetooth;
            contentDescription = activity.getApplicationContext().getResources().getString(R.string.printer_is_connected_via_bluetooth_content);
         }
         TextView friendlyName = (TextView)listItemView.findViewById(R.id.printerListItemFriendlyName);
         TextView separator = (TextView)listItemView.findViewById(R.id.printerListItemSeparator);
         TextView serialNumberHeader = (TextView)listItemView.findViewById(R.id.printerListItemSerialNumberHeader);
         TextView modelOrSerialNumber = (TextView)listItemView.findViewById(R.id.printerListItemModelOrSerialNumber);
         // Get the connection icon view so that we can attach the icon and record its tag
         ImageView connectionIcon = (ImageView)listItemView.findViewById(R.id.printerListItemConnectionTypeIcon);
         connectionIcon.setTag(connectionIconId);
         connectionIcon.setImageResource(connectionIconId);
         connectionIcon.setContentDescription(contentDescription);
         // Populate the address field
         TextView address = (TextView)listItemView.findViewById(R.id.printerListItemAddress);
         address.setText(currentPrinter.address);
         // Populate the friendly name and model or serial number fields by printer type
         if(currentPrinter instanceof DiscoveredPrinterNetwork) {
            separator.setVisibility(View.VISIBLE);
            String name = currentPrinter.getDiscoveryDataMap().get("SYSTEM_NAME");
            friendlyName.setText(name);
            // Show the product name if the friendly name is just the serial number, otherwise show the serial number
            modelOrSerialNumber.setVisibility(View.VISIBLE);
            String serialNumber = currentPrinter.getDiscoveryDataMap().get("SERIAL_NUMBER");
            if(name.equals(serialNumber)) {
               serialNumberHeader.setVisibility(View.GONE);
               modelOrSerialNumber.setText(currentPrinter.getDiscoveryDataMap().get("PRODUCT_NAME"));
            } else {
               serialNumberHeader.setVisibility(View.VISIBLE);
               modelOrSerialNumber.setText(serialNumber);
            }
         } else if(currentPrinter instanceof DiscoveredPrinterBluetooth) {
            // Bluetooth rows show only the name and the address, with the separator, serial header
            // and model/serial field hidden.
            separator.setVisibility(View.GONE);
            serialNumberHeader.setVisibility(View.GONE);
            modelOrSerialNumber.setVisibility(View.GONE);
            friendlyName.setText(currentPrinter.getDiscoveryDataMap().get("SYSTEM_NAME"));
         }
      }
   }
   
   /**
    * Placeholder rows are selectable too, so click handling has to deal with getChild returning
    * null for them.
    */
   public boolean isChildSelectable(int groupPosition, int childPosition)
   {
      return true;
   }
   
   /**
    * The listener runs only when the refresh button is enabled, which is never during a spin
    * started by animateRefreshIcon.
    */
   public void setOnRefreshIconClickListener(OnRefreshIconClickListener listener)
   {
      this.refreshIconClickListener = listener;
   }
   
   /**
    * Listener to notify the activity when the user clicks on the refresh
    * icon button.
    */
   public interface OnRefreshIconClickListener
   {
      public void onRefreshIconClick();
   }
}
