package com.zebra.printconnect;

import android.app.Activity;

/**
 * Interface for getting the activity the fragments are currently running in.
 */
public interface ActivityInterface {
    /**
     * Gets the activity this fragment is currently running in.
     * @return Returns the activity this fragment is currently running in.
     */
    Activity getInstance();
}
