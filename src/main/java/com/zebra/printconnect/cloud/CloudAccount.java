package com.zebra.printconnect.cloud;

/**
 * A CloudAccount instance holds information for a user's cloud storage account
 */

public class CloudAccount {
    private String serviceName;
    private String email;

    /**
     * Both values are set only here; the class has no setters.
     */
    public CloudAccount(String serviceName, String email) {
        this.serviceName = serviceName;
        this.email = email;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getEmail() {
        return email;
    }
}
