// Dropbox client stand-in: a session that is linked to an account or not.
package com.dropbox.client2.session;

public interface Session {
    boolean isLinked();

    void unlink();
}
