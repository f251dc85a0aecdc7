// Box client stand-in: sign-in is not rebuilt; authenticate() signs in at once as the user of system
// property box.stub.email with a new token, and logout() forgets them.
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.auth.BoxAuthenticationInfo;

import java.util.Map;
import java.util.UUID;

public class BoxSession {
    private final Context context;
    private BoxUser user;

    /** A session of the stored user, if there is one. */
    public BoxSession(Context context) {
        this(context, null);
    }

    public BoxSession(Context context, String userId) {
        this.context = context.getApplicationContext();
        Map<String, BoxAuthenticationInfo> infos = BoxAuthentication.getInstance().getStoredAuthInfo(context);
        BoxAuthenticationInfo info = userId != null ? infos.get(userId) : infos.isEmpty() ? null : infos.values().iterator().next();
        user = info != null ? info.getUser() : null;
    }

    public void authenticate() {
        String login = System.getProperty("box.stub.email");
        if (user == null && login != null) {
            user = new BoxUser(Long.toString(login.hashCode() & 0xffffffffL), login);
            BoxAuthentication.getInstance().onAuthenticated(new BoxAuthenticationInfo(UUID.randomUUID().toString(), user), context);
        }
    }

    /** Null until the session is authenticated. */
    public BoxUser getUser() {
        return user;
    }

    public void logout() {
        if (user != null) {
            BoxAuthentication.getInstance().logout(user.getId(), context);
            user = null;
        }
    }
}
