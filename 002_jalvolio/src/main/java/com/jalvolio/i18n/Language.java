package com.jalvolio.i18n;

import java.util.Locale;

/**
 * Conversions of language codes.
 */
public final class Language
{
    private Language()
    {
    }

    /**
     * @param locale A locale such as "fr_FR" or "fr".
     * @return The locale.
     */
    public static Locale getLocaleFromString(String locale)
    {
        String[] parts = locale.split("_");
        return (parts.length > 1) ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
