// Box client stand-in: keeps the signed-in user and token in the app's SharedPreferences, as the client does.
package com.box.androidsdk.content.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.box.androidsdk.content.models.BoxUser;

import java.util.HashMap;
import java.util.Map;

public class BoxAuthentication {
    private static final BoxAuthentication instance = new BoxAuthentication();

    public static BoxAuthentication getInstance() {
        return instance;
    }

    /** The stored users' authentication by user id (the stand-in keeps one user). */
    public Map<String, BoxAuthenticationInfo> getStoredAuthInfo(Context context) {
        SharedPreferences prefs = prefs(context);
        Map<String, BoxAuthenticationInfo> infos = new HashMap<String, BoxAuthenticationInfo>();
        String userId = prefs.getString("user_id", null);
        if (userId != null) {
            infos.put(userId, new BoxAuthenticationInfo(prefs.getString("access_token", null), new BoxUser(userId, prefs.getString("login", null))));
        }
        return infos;
    }

    public void onAuthenticated(BoxAuthenticationInfo info, Context context) {
        // Overwrites the single stored user, so signing in another user forgets the first; the Box
        // client keeps each user's info side by side.
        prefs(context).edit().putString("user_id", info.getUser().getId()).putString("login", info.getUser().getLogin())
                .putString("access_token", info.accessToken()).commit();
    }

    public void logout(String userId, Context context) {
        if (userId.equals(prefs(context).getString("user_id", null))) {
            prefs(context).edit().clear().commit();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("box_stub_auth", Context.MODE_PRIVATE);
    }
}
