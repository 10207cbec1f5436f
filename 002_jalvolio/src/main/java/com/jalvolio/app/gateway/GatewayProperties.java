/*
 * Holds the subject and body templates of the notifications, loaded once from gateway.properties
 * beside this class when the class is first initialized. Each getter reads its key from the shared
 * Properties and returns null when that key is missing.
 */
package com.jalvolio.app.gateway;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The subject and body templates of the notifications, from gateway.properties.
 */
public final class GatewayProperties
{
    private static final Properties s_properties = new Properties();

    /**
     * A read failure becomes ExceptionInInitializerError, so the first use of any getter fails and
     * the class stays unusable afterwards.
     */
    static
    {
        // The name has no leading slash, so it resolves inside the package folder
        // com/jalvolio/app/gateway; try-with-resources closes the stream after loading.
        try (InputStream in = GatewayProperties.class.getResourceAsStream("gateway.properties"))
        {
            s_properties.load(in);
        }
        catch (IOException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    private GatewayProperties()
    {
    }

    public static String getTaskReminderSubject()
    {
        return s_properties.getProperty("task.reminder.subject");
    }

    public static String getTaskReminderBody()
    {
        return s_properties.getProperty("task.reminder.body");
    }

    public static String getTaskOffTrackSubject()
    {
        return s_properties.getProperty("task.offTrack.subject");
    }

    public static String getTaskOffTrackBody()
    {
        return s_properties.getProperty("task.offTrack.body");
    }

    public static String getTaskInJeopardySubject()
    {
        return s_properties.getProperty("task.inJeopardy.subject");
    }

    public static String getTaskInJeopardyBody()
    {
        return s_properties.getProperty("task.inJeopardy.body");
    }

    public static String getTaskDelayedSubject()
    {
        return s_properties.getProperty("task.delayed.subject");
    }

    public static String getTaskDelayedBody()
    {
        return s_properties.getProperty("task.delayed.body");
    }

    public static String getProjectStatusChangedSubject()
    {
        return s_properties.getProperty("project.statusChanged.subject");
    }

    public static String getProjectStatusChangedBody()
    {
        return s_properties.getProperty("project.statusChanged.body");
    }
}
