// Box client stand-in: the signed-in user.
package com.box.androidsdk.content.models;

public class BoxUser {
    private final String id;
    private final String login;

    public BoxUser(String id, String login) {
        this.id = id;
        this.login = login;
    }

    public String getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }
}
