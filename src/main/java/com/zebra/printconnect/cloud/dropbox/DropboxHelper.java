package com.zebra.printconnect.cloud.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;

/**
 * Keeps the Dropbox API object of the linked account and its OAuth2 token, which is stored in
 * the app's own "dropbox_prefs" preferences.
 */
public class DropboxHelper {

    // The app's Dropbox key and secret are not part of this source.
    private static final String APP_KEY = "";
    private static final String APP_SECRET = "";
    private static final String PREFS_NAME = "dropbox_prefs";
    private static final String ACCESS_TOKEN_PREF_NAME = "oauth2_access_token";

    private static DropboxAPI<AndroidAuthSession> dbApi;

    /**
     * The cached API object, or one built from the stored token; null when neither exists.
     */
    public static synchronized DropboxAPI<AndroidAuthSession> getDbApi(Context context) {
        if (dbApi == null && getPrefs(context).getString(ACCESS_TOKEN_PREF_NAME, null) != null) {
            dbApi = new DropboxAPI<AndroidAuthSession>(buildDropboxSession(context));
        }
        return dbApi;
    }

    public static synchronized void setDbApi(Context context, DropboxAPI<AndroidAuthSession> api) {
        dbApi = api;
    }

    public static AndroidAuthSession buildDropboxSession(Context context) {
        AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
        String accessToken = getPrefs(context).getString(ACCESS_TOKEN_PREF_NAME, null);
        return accessToken != null ? new AndroidAuthSession(appKeyPair, accessToken) : new AndroidAuthSession(appKeyPair);
    }

    public static void storeDropboxAuth(Context context, AndroidAuthSession session) {
        String accessToken = session.getOAuth2AccessToken();
        if (accessToken != null) {
            getPrefs(context).edit().putString(ACCESS_TOKEN_PREF_NAME, accessToken).commit();
        }
    }

    public static void deleteDropboxSharedPreferences(Context context) {
        getPrefs(context).edit().clear().commit();
    }

    public static synchronized boolean isAccountLinked(Context context) {
        return getPrefs(context).getString(ACCESS_TOKEN_PREF_NAME, null) != null
                || (dbApi != null && dbApi.getSession().isLinked());
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
