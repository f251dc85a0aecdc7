/*
 * Builds the screen shown with no selected printer and wires its buttons according to the device
 * configuration. The search button opens the printer drawer and starts discovery in the drawer
 * fragment, but only on phones or on tablets in portrait. The available-files button opens
 * AvailableFilesActivity only on phones. The learn-more text always opens a product page in a
 * browser.
 */
package com.zebra.printconnect;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This fragment is shown when no printer is selected. It offers buttons
 * to search for discoverable printers, to view the available files
 * and to learn more.
 */
public class NoPrinterSelectedFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.no_printer_selected_fragment, container, false);

        // Outside these configurations no listener is set here, and findViewById is not called for
        // this button.
        if (!TabletConfigurationHelper.isTabletConfiguration(getActivity()) ||
            TabletConfigurationHelper.isPortraitConfiguration(getActivity())) {
            LinearLayout searchDiscoverablePrintersButton = (LinearLayout) rootView.findViewById(R.id.searchDiscoverablePrintersButton);
            searchDiscoverablePrintersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawerLayout printerDrawer = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
                    // The drawer or the drawer fragment may be absent from the current layout, so
                    // each step is skipped on null instead of failing.
                    if (printerDrawer != null) {
                        printerDrawer.openDrawer(Gravity.START);
                    }
                    DrawerFragment drawerFragment = (DrawerFragment) getFragmentManager().findFragmentByTag("drawer_fragment");
                    if (drawerFragment != null) {
                        drawerFragment.startPrinterDiscovery();
                    }
                }
            });
        }

        // Tablets get no listener for the files button, so findViewById is not called for it
        // there.
        if (!TabletConfigurationHelper.isTabletConfiguration(getActivity())) {
            LinearLayout viewAvailableFilesButton = (LinearLayout) rootView.findViewById(R.id.viewAvailableFilesButton);
            viewAvailableFilesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent recursiveFileListIntent = new Intent(getActivity(), AvailableFilesActivity.class);
                    startActivity(recursiveFileListIntent);
                }
            });
        }

        TextView learnMore = (TextView) rootView.findViewById(R.id.learnMore);
        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system choose the app that opens the page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/products/print-touch.html"));
                startActivity(browserIntent);
            }
        });

        return rootView;
    }
}
