package com.jalvolio.inbox;

import com.jalvolio.exception.RMException;
import com.jalvolio.model.mdm.ApplicationUser;
import com.jalvolio.or.PersistenceException;
import com.jalvolio.or.Persistent;
import com.jalvolio.util.JDBCUtil;

import java.sql.Timestamp;

/**
 * Puts notifications into the users' inboxes (table inbox_notification).
 */
public final class NotificationManager
{
    private static final NotificationManager s_instance = new NotificationManager();

    private NotificationManager()
    {
    }

    /**
     * @return The notification manager.
     */
    public static NotificationManager getInstance()
    {
        return s_instance;
    }

    /**
     * Writes a notification into a user's inbox.
     * @param user The user notified.
     * @param subject Subject of the notification.
     * @param body Its text.
     * @param type Kind of notification, such as "notify".
     * @param object The object it is about.
     * @throws PersistenceException If it cannot be written.
     */
    public void notifyUser(ApplicationUser user, String subject, String body, String type, Persistent object)
        throws PersistenceException
    {
        try
        {
            JDBCUtil.executeUpdate("INSERT INTO inbox_notification (username, subject, body, notification_type, object_type,"
                    + " object_id, creation_date) VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { user.getUsername(), subject, body,
                    type, object.getDefinition().getName(), object.getId(), new Timestamp(System.currentTimeMillis()) });
        }
        catch (RMException e)
        {
            throw new PersistenceException(e);
        }
    }
}
