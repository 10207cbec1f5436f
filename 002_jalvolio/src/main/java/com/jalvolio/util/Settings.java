package com.jalvolio.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of jalvolio.properties. A system property of the same name overrides a setting.
 */
public final class Settings
{
    private static final Properties s_properties = new Properties();

    static
    {
        try (InputStream in = Settings.class.getResourceAsStream("/jalvolio.properties"))
        {
            s_properties.load(in);
        }
        catch (IOException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Settings()
    {
    }

    /**
     * Returns a setting; a leading "~" stands for the user's home folder.
     * @param name Name of the setting.
     * @return Its value, or null.
     */
    public static String get(String name)
    {
        String value = System.getProperty(name, s_properties.getProperty(name));
        if (value != null && value.startsWith("~") && !name.endsWith(".url"))
        {
            value = System.getProperty("user.home") + value.substring(1);
        }
        return value;
    }
}
