package com.jalvolio.or;

/**
 * How an attribute is treated when its object is cloned.
 */
public enum CloneSetting
{
    /** The clone gets the value (a collection through Persistent.cloneCollection). */
    COPY,
    /** The clone keeps the attribute empty. */
    DONT_COPY
}
