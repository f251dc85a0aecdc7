// Box client stand-in: a user's access token.
package com.box.androidsdk.content.auth;

import com.box.androidsdk.content.models.BoxUser;

/**
 * Keeps only the token and user, unlike the Box SDK's class, which also holds a refresh token and
 * expiry.
 */
public class BoxAuthenticationInfo {
    private final String accessToken;
    private final BoxUser user;

    public BoxAuthenticationInfo(String accessToken, BoxUser user) {
        this.accessToken = accessToken;
        this.user = user;
    }

    public String accessToken() {
        return accessToken;
    }

    public BoxUser getUser() {
        return user;
    }
}
