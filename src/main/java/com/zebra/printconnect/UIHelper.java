package com.zebra.printconnect;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class used to handle common UI tasks
 */

public class UIHelper {

    /**
     * Key used to store major version information in the map returned by {@link UIHelper#parseVersionInfo(String)}
     */

    public static final String VERSION_MAJOR_KEY = "VersionMajor";

    /**
     * Key used to store minor version information in the map returned by {@link UIHelper#parseVersionInfo(String)}
     */

    public static final String VERSION_MINOR_KEY = "VersionMinor";

    /**
     * Key used to store iterative version information in the map returned by {@link UIHelper#parseVersionInfo(String)}
     */

    public static final String VERSION_ITERATIVE_KEY = "VersionIterative";

    /**
     * Key used to store hash version information in the map returned by {@link UIHelper#parseVersionInfo(String)}
     */

    public static final String VERSION_HASH_KEY = "VersionHash";

    /**
     * Parse a version string and store the different components of the version string in a map
     * @param versionString
     * @return
     */

    public static Map<String, String> parseVersionInfo(String versionString) {
        // Always returns a map. It is empty when the string is null, empty or has no match, so
        // callers must expect missing keys.
        Map<String, String> versionMap = new HashMap<>();
        if(versionString != null && versionString.length() > 0) {
            // Find the version information. It should look like "V.xx.xx.x (xxxxxxx)"
            Pattern p = Pattern.compile("(\\w+)\\.(\\w+)\\.(\\w+)\\s*\\((\\w+)\\)");
            // find() takes the first match anywhere in the string. For "V.1.2.3 (a1b2c3d)" the
            // leading "V" cannot start a match, so the map gets major "1", minor "2", iterative
            // "3" and hash "a1b2c3d".
            Matcher m = p.matcher(versionString);
            if(m.find()) {
                versionMap.put(VERSION_MAJOR_KEY, m.group(1));
                versionMap.put(VERSION_MINOR_KEY, m.group(2));
                versionMap.put(VERSION_ITERATIVE_KEY, m.group(3));
                versionMap.put(VERSION_HASH_KEY, m.group(4));
            }
        }

        return versionMap;
    }

    /**
     * Get the version of PrintConnect currently running
     * @param context
     * @return
     */

    public static String getApplicationVersion(@NonNull Context context) {
        // Returned when there is no PackageManager or the package lookup fails.
        String version = "Unknown";
        PackageManager pm = context.getApplicationContext().getPackageManager();

        if(pm != null) {
            try {
                PackageInfo pInfo = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Version", "Could not find version number");
            }
        }

        return version;
    }

    /**
     * Show a dialog with the given messages to the user
     * @param title
     * @param message
     */

    public static void showNoticeDialog(Activity activity, @StringRes int title, @StringRes int message) {
        // Create and show the dialog.
        // Ensure that no previous dialog is being displayed
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        // The same "notice_dialog" tag is used for the lookup and for show. Any earlier notice is
        // removed in the same transaction, so at most one is shown.
        NoticeDialog noticeDialog = (NoticeDialog) activity.getFragmentManager().findFragmentByTag("notice_dialog");
        if (noticeDialog != null) {
            ft.remove(noticeDialog);
        }

        noticeDialog = NoticeDialog.newInstance(title, message);
        noticeDialog.show(ft, "notice_dialog");
    }
}
