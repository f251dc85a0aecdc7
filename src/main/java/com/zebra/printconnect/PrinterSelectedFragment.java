package com.zebra.printconnect;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zebra.printconnect.print.PrinterService;

import java.util.HashMap;
import java.util.Locale;

/**
 * Shows the selected printer's details and its ready-to-print status. The status is fetched
 * through a service whose result comes back on a ResultReceiver.
 */
public class PrinterSelectedFragment extends Fragment {
    private static final String TAG = "PRINTER_SELECTED_FRGMNT";

    /**
     * Set in the constructor, so it always refers to the most recently constructed fragment. The
     * static receiver reaches the fragment only through this field.
     */
    private static PrinterSelectedFragment instance;

    private TableRow serialNumberRow;
    private TableRow ipAddressRow;

    private TextView dashboardFriendlyName;
    private TextView dashboardPrinterModelName;
    private TextView dashboardPrinterSerialNumber;
    private TextView ipAddress;
    private TextView dashboardMacAddress;
    private TextView dashboardFirmwareVersion;
    private TextView printerConnectionType;

    /**
     * Static and rebound in both onCreateView and onResume, so they point at whichever view was
     * bound last.
     */
    private static ImageView refreshPrinterStatusButton;
    private Animation printerStatusRefreshButtonRotation;

    private static ImageView dashboardPrinterStatus;
    private Animation printerImageStatusIconRotation;

    private ImageView printerImageView;

    /**
     * These flags are static, so they outlive a single fragment and its views. A refresh still
     * pending, or a status already fetched, carries over when the view is recreated.
     */
    private static boolean printerStatusRefreshIconsRotating = false;
    private static boolean isReadyToPrint = false;
    private static boolean printerStatusRetrieved = false;

    public static final String PRINTER_STATUS_BROADCAST_INTENT = "com.zebra.printconnect.print.PRINTER_STATUS_CHANGED";
    public static final String PRINTER_UNSELECTED_BROADCAST_INTENT = "com.zebra.printconnect.print.PRINTER_UNSELECTED";

    /**
     * Static so it can be created without a fragment. It acts only when a fragment instance
     * exists.
     */
    public static class PrinterStatusChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();

            if( action.equalsIgnoreCase( PRINTER_STATUS_BROADCAST_INTENT ) ) {
                if( instance != null ) {
                    instance.updatePrinterStatus();
                }
            } else if( action.equalsIgnoreCase( PRINTER_UNSELECTED_BROADCAST_INTENT ) ) {
                if( instance != null ) {
                    Activity activity = instance.getActivity();
                    if( activity != null ) {
                        // getInstance is taken from MainActivity, which the cast requires the host
                        // to be.
                        Activity mainActivity = ((MainActivity)activity).getInstance();
                        showNoPrinterSelectedFragment( mainActivity );
                    }
                }
            }
        }
    }

    // Return to the "No Printer Selected" fragment
    private static void showNoPrinterSelectedFragment( Activity mainActivity ) {
        // The fragment is switched only while the main activity has window focus. The drawer list
        // is refreshed in either case.
        boolean mainActivityHasWindowFocus = mainActivity.hasWindowFocus();
        if( mainActivityHasWindowFocus ) {
            ((MainActivity)mainActivity).showNoPrinterSelectedFragment();
        }

        mainActivity.runOnUiThread( new Runnable() {
            public void run() {
                // Also notify the drawer fragment to refresh its list of saved printer connections
                DrawerFragment.expandableAdapter.notifyDataSetChanged();
            }
        });
    }

    public PrinterSelectedFragment() {
        instance = this;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        View rootView = inflater.inflate( R.layout.printer_selected_fragment, container, false );

        printerImageView = ( ImageView ) rootView.findViewById( R.id.dashboardPrinterImage );

        dashboardFriendlyName = ( TextView ) rootView.findViewById( R.id.dashboardFriendlyName );
        printerConnectionType = ( TextView ) rootView.findViewById( R.id.printerConnectionType );
        dashboardPrinterModelName = ( TextView ) rootView.findViewById( R.id.dashboardPrinterModelName );
        serialNumberRow = ( TableRow ) rootView.findViewById( R.id.dashboardSerialNumberRow );
        dashboardPrinterSerialNumber = ( TextView ) rootView.findViewById( R.id.dashboardPrinterSerialNumber );
        ipAddress = ( TextView ) rootView.findViewById( R.id.dashboardIpAddress );
        ipAddressRow = ( TableRow ) rootView.findViewById( R.id.dashboardIpAddressRow );
        dashboardMacAddress = ( TextView ) rootView.findViewById( R.id.dashboardMacAddress );
        dashboardFirmwareVersion = ( TextView ) rootView.findViewById( R.id.dashboardFirmwareVersion );
        dashboardPrinterStatus = ( ImageView ) rootView.findViewById( R.id.dashboardPrinterStatus );
        // dashboardPrinterStatus must be bound before the default icon is set from the static
        // isReadyToPrint.
        refreshPrinterStatusButton = ( ImageView ) rootView.findViewById( R.id.refreshPrinterStatusButton );

        // set default printer status icon
        updatePrinterStatusIcon( this.getActivity(), isReadyToPrint );

        // find the Available Files button
        if ( !TabletConfigurationHelper.isTabletConfiguration( getActivity() ) ) {
            // Only the non-tablet layout uses this button; the null check covers layouts that lack
            // it.
            LinearLayout availableFilesButton = ( LinearLayout ) rootView.findViewById( R.id.availableFilesButtonPrinterSelected );
            if ( availableFilesButton != null ) {
                availableFilesButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        Intent intent = new Intent( getActivity(), AvailableFilesActivity.class );
                        startActivity( intent );
                    }
                } );
            }
        }

        setHasOptionsMenu( true );

        return rootView;
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        updateSelectedPrinterInfo();

        // Retrieve the connected printer's current status
        if( !printerStatusRetrieved ) {
            // printerStatusRetrieved is never reset here, so the status is fetched automatically
            // only on the first view creation. Later views show the cached isReadyToPrint until a
            // refresh.
            updatePrinterStatus();
            printerStatusRetrieved = true;
        }

        // If we are in the middle of a printer status retrieval, re-start the rotating icon animations
        if( printerStatusRefreshIconsRotating ) {
            // The animations belong to the old views, so a refresh still pending across recreation
            // has to restart them on the new ones.
            startPrinterStatusRefreshAnimations();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the static views to the current activity's views before the listener is
        // attached.
        dashboardPrinterStatus = ( ImageView )getActivity().findViewById( R.id.dashboardPrinterStatus );
        refreshPrinterStatusButton = ( ImageView )getActivity().findViewById( R.id.refreshPrinterStatusButton );

        // Set what should happen when printer status refresh button is clicked
        refreshPrinterStatusButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                updatePrinterStatus();
            }
        } );
    }

    // Updates the selected printer's name, type and model info (used when new printer is selected)
    public void updateSelectedPrinterInfo() {
        // Called from the status callback off the main thread, and the activity may already be
        // gone, so the work is posted only when an activity exists.
        final Activity activity = this.getActivity();
        if( activity != null) {
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // Set the printer image for the selected printer
                    PrinterImageHelper.populatePrinterImageView( getActivity(), printerImageView );

                    String printerModel;
                    String printerType;
                    String printerSerialNumber;
                    String printerFriendlyName;
                    printerFriendlyName = SelectedPrinterManager.getFriendlyName();
                    printerModel = SelectedPrinterManager.getModelName();
                    printerType = SelectedPrinterManager.getPrinterType( SelectedPrinterManager.getSelectedPrinter( getActivity().getApplicationContext() ) );
                    printerSerialNumber = SelectedPrinterManager.getSerialNumber();

                    dashboardFriendlyName.setText( printerFriendlyName );
                    // Locale.US keeps the upper-casing the same whatever the device locale is.
                    printerConnectionType.setText( getResources().getString( R.string.connected_via ) + " " + printerType.toUpperCase( Locale.US ) );
                    dashboardPrinterModelName.setText( getString( R.string.zebraText ) + printerModel );

                    // If the friendly name is the serial number, the serial number row would be duplicative, so hide it.
                    // Otherwise show the serial number row.
                    if( printerFriendlyName.equals( printerSerialNumber ) ) {
                        serialNumberRow.setVisibility( View.GONE );
                    } else {
                        serialNumberRow.setVisibility( View.VISIBLE );
                        dashboardPrinterSerialNumber.setText( printerSerialNumber );
                    }

                    // If selected printer connection is via Bluetooth, there is no IP address: hide it and the associated row
                    if( printerType.equals( "Bluetooth" ) ) {
                        ipAddressRow.setVisibility( View.GONE );
                    } else {
                        ipAddressRow.setVisibility( View.VISIBLE );
                        ipAddress.setText( SelectedPrinterManager.getIpAddress() );
                    }

                    dashboardMacAddress.setText( SelectedPrinterManager.getMacAddress() );
                    dashboardFirmwareVersion.setText( SelectedPrinterManager.getFirmwareVersion() );
                }
            } );
        }
    }

    // Changes the the printer status icon on the connected printer info to either a green checkmark ("Ready To Print") or a red hyphen ("Not Ready")
    private void updatePrinterStatusIcon( Context context, boolean isReadyToPrint ) {
        Drawable iconErrorDashRed = ContextCompat.getDrawable( context, R.drawable.icon_error_dash_red );
        Drawable iconCheckmarkGreen = ContextCompat.getDrawable( context, R.drawable.icon_checkmark_green );

        Drawable printerStatusIcon = isReadyToPrint ? iconCheckmarkGreen : iconErrorDashRed;

        // Stops the rotation started by startPrinterImageStatusIconAnimation; otherwise the final
        // icon would keep spinning.
        dashboardPrinterStatus.clearAnimation();
        dashboardPrinterStatus.setImageDrawable( printerStatusIcon );
    }

    // Mark the printer status refresh animations as stopped; the button stops at its next animation repeat
    private void stopPrinterStatusRefreshAnimations() {
        if( printerStatusRefreshIconsRotating ) {
            printerStatusRefreshIconsRotating = false;
        }
    }

    // Create and start the printer status refresh button animation (spinning wheel) if needed and enable/disable accordingly
    private void startPrinterStatusRefreshButtonAnimation() {
        // Loaded once per fragment, so the repeat listener is attached only once.
        if( printerStatusRefreshButtonRotation == null ) {
            printerStatusRefreshButtonRotation = AnimationUtils.loadAnimation( getActivity(), R.anim.anim_rotate );

            // Stop the print status refresh button from rotating once the printer status refresh animations are stopped
            printerStatusRefreshButtonRotation.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart( Animation animation) { }

                @Override
                public void onAnimationEnd( Animation animation) { }

                @Override
                public void onAnimationRepeat( Animation animation) {
                    // Executed on each repeat; only acts if printer status refresh animations are stopped.
                    if( !printerStatusRefreshIconsRotating && refreshPrinterStatusButton != null ) {
                        // Make sure animation is stopped and button re-enabled.
                        refreshPrinterStatusButton.setEnabled( true );
                        refreshPrinterStatusButton.clearAnimation();
                    }
                }
            } );
        }

        if( refreshPrinterStatusButton != null ) {
            // Start printer status button rotation animation, to be stopped when the service returns the printer status,
            //  as long as we're not already in the middle of a printer status update.
            if( !printerStatusRefreshIconsRotating || !printerStatusRefreshButtonRotation.hasStarted() ) {
                // The button is re-enabled only in onAnimationRepeat, after the flag has been
                // cleared, so a second refresh cannot start while one is pending.
                refreshPrinterStatusButton.setEnabled( false ); // Disable refresh printer status button temporarily to prevent overlapping refreshes
                refreshPrinterStatusButton.startAnimation( printerStatusRefreshButtonRotation );
            }

            // Mark that a refresh is occurring.  Will be cleared when the service result is received.
            if( !printerStatusRefreshIconsRotating ) {
                printerStatusRefreshIconsRotating = true;
            }
        }
    }

    // Create and start the printer status icon animation (refresh icon) if needed
    private void startPrinterImageStatusIconAnimation() {
        // Loaded once per fragment and reused for every refresh.
        if( printerImageStatusIconRotation == null ) {
            printerImageStatusIconRotation = AnimationUtils.loadAnimation( getActivity(), R.anim.anim_rotate );
        }

        if( dashboardPrinterStatus != null ) {
            // Changes the the printer status icon on the connected printer info to the refresh icon ("Refreshing Status")
            dashboardPrinterStatus.setImageDrawable( ContextCompat.getDrawable( getActivity(), R.drawable.icon_refresh_status ) );
            dashboardPrinterStatus.startAnimation( printerImageStatusIconRotation );
        }
    }

    // Method to start printer status refresh icon animations
    private void startPrinterStatusRefreshAnimations() {
        startPrinterStatusRefreshButtonAnimation();  // start the printer status refresh button rotation animation
        startPrinterImageStatusIconAnimation();      // start the printer status refresh image status icon rotation animation
    }

    // Call service to retrieve printer status (the UI will be updated from the received result)
    private void updatePrinterStatus() {
        final Activity activity = this.getActivity();
        if( activity != null) {
            Intent printerStatusServiceIntent = new Intent();
            // Explicit component, so the intent reaches only that service.
            printerStatusServiceIntent.setComponent( new ComponentName( "com.zebra.printconnect", "com.zebra.printconnect.print.GetPrinterStatusService" ) );
            // With a null handler, onReceiveResult runs on whatever thread delivers the result
            // rather than the main thread, so every view change it causes is posted through
            // runOnUiThread.
            ResultReceiver receiverForSending = new ResultReceiver( null ) {
                @Override
                protected void onReceiveResult( int resultCode, Bundle resultData ) {
                    if( resultCode == PrinterService.SUCCESS ) {
                        HashMap<String, String> statusMap = ( HashMap<String, String> )resultData.getSerializable( "PrinterStatusMap" );
                        if( statusMap != null ) { // If available read the ready-to-print flag
                            // Only the exact string "true" counts as ready; any other value means
                            // not ready.
                            isReadyToPrint = statusMap.get( "isReadyToPrint" ).equals( "true" );
                        } else {
                            isReadyToPrint = false;
                        }
                    } else { // If there's an error, log it.
                        String errorMessage = resultData.getString( "com.zebra.printconnect.PrintService.ERROR_MESSAGE" );
                        if( errorMessage == null ) {
                            // Keeps the log line readable when the service sent no message.
                            errorMessage = "";
                        }

                        Log.i( TAG, "Result code: " + resultCode + ", Error message: " + errorMessage );

                        isReadyToPrint = false;
                    }

                    // This is needed so that we can potentially return to the "No printer selected" fragment.
                    final Activity mainActivity = ((MainActivity)activity).getInstance();

                    // Result code 1: no printer selected
                    if( resultCode == PrinterService.NO_PRINTER_SELECTED ) {
                        stopPrinterStatusRefreshAnimations();
                        showNoPrinterSelectedFragment( mainActivity );
                    } else {
                        // Repopulate the Printer Selected Fragment with the updated printer info (serial number, etc.)
                        updateSelectedPrinterInfo();

                        // Refresh the printer status icon
                        mainActivity.runOnUiThread( new Runnable() {
                            public void run() {
                                updatePrinterStatusIcon( mainActivity, isReadyToPrint );

                                // Runs after the icon is set. It only clears the flag, and the
                                // button stops at its next repeat.
                                stopPrinterStatusRefreshAnimations();
                            }
                        } );
                    }
                }
            };

            // The service returns its result through this receiver under this extra key.
            printerStatusServiceIntent.putExtra( "com.zebra.printconnect.PrintService.RESULT_RECEIVER", receiverForSending );

            // Started before the service call, so the button is disabled before any result can
            // come back.
            startPrinterStatusRefreshAnimations();

            getActivity().startService( printerStatusServiceIntent );
        }
    }
}
