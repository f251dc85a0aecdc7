package com.zebra.printconnect.cloud.box;

import android.content.Context;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.auth.BoxAuthenticationInfo;
import com.box.androidsdk.content.models.BoxSession;

import java.util.Map;

/**
 * Gives the session of the Box user that the Box client has stored.
 */
public class BoxHelper {

    /**
     * Starts the Box sign-in; the signed-in user is stored by the Box client.
     */
    public static void authenticate(Context context) {
        new BoxSession(context).authenticate();
    }

    public static void logout(Context context) {
        BoxSession session = getSession(context);
        if (session != null) {
            session.logout();
        }
    }

    /**
     * The stored user's session, or null when no Box user is linked.
     */
    public static BoxSession getSession(Context context) {
        Map<String, BoxAuthenticationInfo> storedAuthInfo = BoxAuthentication.getInstance().getStoredAuthInfo(context);
        if (storedAuthInfo == null || storedAuthInfo.isEmpty()) {
            return null;
        }
        return new BoxSession(context, storedAuthInfo.keySet().iterator().next());
    }
}
