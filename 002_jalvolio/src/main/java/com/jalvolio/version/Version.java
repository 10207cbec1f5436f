package com.jalvolio.version;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A database version of five numbers, written as "10.1.3.19.0".
 */
public final class Version
{
    private final int[] _numbers;

    /**
     * @param major First number.
     * @param minor Second number.
     * @param release Third number.
     * @param build Fourth number.
     * @param patch Fifth number.
     */
    public Version(int major, int minor, int release, int build, int patch)
    {
        _numbers = new int[] { major, minor, release, build, patch };
    }

    /**
     * Reads a version written as five numbers separated by dots.
     * @param text The version, e.g. "10.1.3.19.0".
     * @return The version.
     * @throws IllegalArgumentException If the text is not five numbers separated by dots.
     */
    public static Version parse(String text)
    {
        String[] parts = text.trim().split("\\.");
        if (parts.length != 5)
        {
            throw new IllegalArgumentException("Not a version of five numbers: " + text);
        }
        return new Version(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
    }

    /**
     * @return The five numbers separated by dots, e.g. "10.1.3.19.0".
     */
    @Override
    public String toString()
    {
        return Arrays.stream(_numbers).mapToObj(String::valueOf).collect(Collectors.joining("."));
    }

    /**
     * @param other The object to compare.
     * @return Whether the other object is a version of the same five numbers.
     */
    @Override
    public boolean equals(Object other)
    {
        return (other instanceof Version) && Arrays.equals(_numbers, ((Version) other)._numbers);
    }

    /**
     * @return A hash of the five numbers.
     */
    @Override
    public int hashCode()
    {
        return Arrays.hashCode(_numbers);
    }
}
