package com.zebra.printconnect.event;

/**
 * Discovery Finished event
 */
public class DiscoveryFinishedEvent {
    /**
     * Stored as given, without validation; there is no setter, so it never changes after
     * construction.
     */
    private String discoveryType;

    /**
     * Constructor
     * @param discoveryType the type of discovery that has finished
     */
    public DiscoveryFinishedEvent(String discoveryType){
        this.discoveryType = discoveryType;
    }

    /**
     *
     * @return the discoveryType
     */
    public String getDiscoveryType(){ return this.discoveryType; }
}
