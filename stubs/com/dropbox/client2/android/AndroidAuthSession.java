// Dropbox client stand-in: sign-in is not rebuilt; starting authentication grants a new token that the
// next session finishing the authentication takes up, as after a return from the sign-in screen.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {
    private static String pendingToken;
    private String oauth2AccessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this(appKeyPair, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, String oauth2AccessToken) {
        this.oauth2AccessToken = oauth2AccessToken;
    }

    public void startOAuth2Authentication(Context context) {
        pendingToken = UUID.randomUUID().toString();
    }

    public boolean authenticationSuccessful() {
        return pendingToken != null;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (pendingToken == null) {
            throw new IllegalStateException("No authentication was started");
        }
        oauth2AccessToken = pendingToken;
        pendingToken = null;
    }

    public String getOAuth2AccessToken() {
        return oauth2AccessToken;
    }

    @Override
    public boolean isLinked() {
        return oauth2AccessToken != null;
    }

    @Override
    public void unlink() {
        oauth2AccessToken = null;
    }
}
