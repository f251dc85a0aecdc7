package com.zebra.printconnect;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Helper class used to determine if this is a  tablet configuration.
 */
public class TabletConfigurationHelper {

    // Minimum smallest screen width, in dp, treated as a tablet.
    private static final int MIN_TABLET_SCREEN_WIDTH = 600;

    /**
     * Determine if this configuration is from a tablet.
     * @param context the context whose configuration is checked
     * @return True if the configuration is a tablet.
     */
    public static boolean isTabletConfiguration(Context context) {
        // smallestScreenWidthDp does not change on rotation, so a device gets the same answer in
        // both orientations.
        Configuration configuration = context.getResources().getConfiguration();
        //determine if this is a tablet
        if (configuration.smallestScreenWidthDp >= MIN_TABLET_SCREEN_WIDTH){
            return true;
        }

        //otherwise return false
        return false;
    }

    /**
     * Determine if this is running on a landscape configuration
     * @param context the context whose configuration is checked
     * @return True if the configuration is landscape
     */
    public static boolean isLandscapeConfiguration(Context context) {
        // Returns false when the orientation is undefined.
        final int orientation = context.getResources().getConfiguration().orientation;
        return (orientation == Configuration.ORIENTATION_LANDSCAPE);

    }

    /**
     * Determine if this is running on a portrait configuration
     * @param context the context whose configuration is checked
     * @return True if the configuration is portrait
     */
    public static boolean isPortraitConfiguration(Context context) {
        // Returns false when the orientation is undefined.
        final int orientation = context.getResources().getConfiguration().orientation;
        return (orientation == Configuration.ORIENTATION_PORTRAIT);

    }
}
