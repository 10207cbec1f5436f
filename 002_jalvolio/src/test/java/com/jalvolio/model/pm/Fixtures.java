/*
 * Builds unsaved pm objects for the tests and reads back what the code under test wrote to the
 * database. A project gets a name and the USD currency, a party links a user to a project, and a
 * task can depend on an earlier task through a rule. Since each task is named from its project's
 * task count, a project's tasks are named task0, task1 and so on in the order they are created.
 */
package com.jalvolio.model.pm;

import com.jalvolio.jdbc.ResultSet;
import com.jalvolio.model.FieldTracking;
import com.jalvolio.model.mdm.ApplicationUser;
import com.jalvolio.model.mdm.Currency;
import com.jalvolio.or.ObjectQuery;
import com.jalvolio.or.Persistent;
import com.jalvolio.util.DateUtil;
import com.jalvolio.util.JDBCUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the projects of the tests and reads what they leave behind.
 */
public final class Fixtures
{
    private Fixtures()
    {
    }

    /**
     * Midnight of today plus the given days in the default time zone, via DateUtil.addDays. Two
     * calls on the same day return equal dates, so tests can compare them with assertEquals;
     * day(-1) is midnight yesterday.
     */
    public static Date day(int days)
    {
        return DateUtil.addDays(new Date(), days);
    }

    public static Project project(String name)
    {
        Project project = Project.DEFINITION.newInstance();
        project.setName(name);
        project.setCurrency(Currency.getInstance("USD"));
        return project;
    }

    public static ApplicationUser user(String username)
    {
        ApplicationUser user = new ApplicationUser();
        user.setUsername(username);
        return user;
    }

    public static Party party(Project project, ApplicationUser user)
    {
        Party party = new Party();
        party.setUser(user);
        project.addParty(party);
        return party;
    }

    public static Task task(Project project, Date start, int days, Task after)
    {
        Task task = new Task();
        // The count is read before addTask, so the first task of a project is task0.
        task.setName("task" + project.getTaskCount());
        task.setScheduledStartDate(start);
        task.setDuration(days);
        // With a task to follow, adds a TaskRule whose related task is that task; the start date
        // may still be null.
        if (after != null)
        {
            TaskRule rule = new TaskRule();
            rule.setRelatedTask(after);
            task.addRule(rule);
        }
        project.addTask(task);
        return task;
    }

    /** The subjects in a user's inbox, oldest first. */
    public static List<String> inbox(String username)
    {
        // One query per call, reading column 0 of each row; a user with no notifications gives an
        // empty list.
        ResultSet rs = JDBCUtil.executeQuery("SELECT subject FROM inbox_notification WHERE username = ? ORDER BY notification_id",
                new Object[] { username });
        List<String> subjects = new ArrayList<String>();
        for (int i = 0; i < rs.getRowCount(); ++i)
        {
            subjects.add(rs.getRow(i).getString(0));
        }
        return subjects;
    }

    /** The tracked changes of an object as "old>new comment". */
    public static List<String> tracking(Persistent object)
    {
        List<String> changes = new ArrayList<String>();
        for (FieldTracking tracking : new ObjectQuery<FieldTracking>(FieldTracking.DEFINITION).where(FieldTracking.OBJECT.isEqualTo(object)).execute())
        {
            // String concatenation prints a null comment as "null", as in "On Track>Closed null".
            changes.add(tracking.getOldValue() + ">" + tracking.getNewValue() + " " + tracking.getComments());
        }
        return changes;
    }
}
