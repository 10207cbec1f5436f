package com.jalvolio.model.pm;

import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;
import com.jalvolio.model.mdm.ApplicationUser;
import com.jalvolio.or.Persistent;
import com.jalvolio.or.expression.Expression;

/**
 * A user taking part in a project. Parties are notified of changes, unless they opted out or
 * their notification expression is false for the project.
 */
public class Party
    extends Persistent
{
    public static final BusinessObjectDefinition<?> DEFINITION = MetadataManager.getInstance().getType(Party.class.getName());

    public static final Attribute PROJECT = DEFINITION.getAttribute("project");
    public static final Attribute USER = DEFINITION.getAttribute("user");

    private boolean _notify = true;

    private Expression _notificationExpression;

    public Project getProject()
    {
        return (Project)getValue(PROJECT, false);
    }

    public void setProject(Project project)
    {
        setValue(PROJECT, project, false);
    }

    public ApplicationUser getUser()
    {
        return (ApplicationUser)getValue(USER, false);
    }

    public void setUser(ApplicationUser user)
    {
        setValue(USER, user, false);
    }

    /**
     * @return Whether the party wants notifications.
     */
    public boolean shouldNotify()
    {
        return _notify;
    }

    public void setNotify(boolean notify)
    {
        _notify = notify;
    }

    public Expression getNotificationExpression()
    {
        return _notificationExpression;
    }

    public void setNotificationExpression(Expression notificationExpression)
    {
        _notificationExpression = notificationExpression;
    }

    /**
     * @return The user's name.
     */
    @Override
    public String toDisplay()
    {
        return (getUser() == null) ? super.toDisplay() : getUser().toDisplay();
    }
}
