package com.jalvolio.util;

/**
 * Helpers for objects.
 */
public final class ObjectUtil
{
    private ObjectUtil()
    {
    }

    /**
     * @return Whether both are null, or the first equals the second.
     */
    public static boolean equals(Object first, Object second)
    {
        return (first == null) ? (second == null) : first.equals(second);
    }
}
