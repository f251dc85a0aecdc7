package com.zebra.printconnect.cloud;

/**
 * Exception used to encapsulate any exception that comes up when attempting to use a cloud
 * service's API
 */

public class CloudStorageException extends Exception {

    public CloudStorageException() {
        super();
    }

    /**
     * The original exception stays available through getCause().
     */
    public CloudStorageException(Exception exception) {
        super(exception);
    }
}
