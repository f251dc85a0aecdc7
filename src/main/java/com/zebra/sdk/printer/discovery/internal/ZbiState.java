package com.zebra.sdk.printer.discovery.internal;

/**
 * Enum defining the ZBI state
 */
public enum ZbiState
{
    STOPPED(0, "Stopped"), RUNNING(1, "Running");

    private final int value;
    private final String zbiStateString;

    ZbiState(final int value, final String zbiStateString)
    {
        this.value = value;
        this.zbiStateString = zbiStateString;
    }

    /**
     * Given an int, return an equivalent ZbiState enum
     * @param state - As an int.
     * @return the equivalent state in state enum format.
     */
    public static ZbiState intToEnum(int state)
    {
        // Any value that matches no constant, e.g. 5 or -1, falls back to STOPPED rather than
        // failing.
        ZbiState matchingState = STOPPED;
        for (ZbiState candidate : values())
        {
            if (candidate.value() == state)
            {
                matchingState = candidate;
                break;
            }
        }
        return matchingState;
    }

    @Override
    public String toString()
    {
        // Returns the display text ("Stopped", "Running"), not the constant name.
        return zbiStateString;
    }

    public int value()
    {
        return value;
    }
}
