/*
 * Walks through the project classes against the database. It builds a program and a project with
 * parties, a milestone, three tasks, savings and an issue, then prints the project after saving,
 * scheduling and updating. Next it clones a saved template, closes the project and deletes the
 * copy. Finally it lists every field-tracking row and the inbox notifications written since the
 * run began. print() shows the project totals, the tasks in chronological order and the undeleted
 * milestones, so the effect of each step can be compared.
 */
package com.jalvolio.example;

import com.jalvolio.i18n.Message;
import com.jalvolio.jdbc.ResultSet;
import com.jalvolio.model.FieldTracking;
import com.jalvolio.model.mdm.ApplicationUser;
import com.jalvolio.model.mdm.Currency;
import com.jalvolio.model.pm.Issue;
import com.jalvolio.model.pm.Milestone;
import com.jalvolio.model.pm.Party;
import com.jalvolio.model.pm.Program;
import com.jalvolio.model.pm.Project;
import com.jalvolio.model.pm.Saving;
import com.jalvolio.model.pm.Task;
import com.jalvolio.model.pm.TaskRule;
import com.jalvolio.or.ObjectQuery;
import com.jalvolio.util.DateUtil;
import com.jalvolio.util.JDBCUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Shows the Project library at work on the settings' database: builds a project with a program,
 * parties, a milestone, three tasks and savings, schedules it, runs the task monitor's pass,
 * clones a template, closes and deletes, printing what changed.
 */
public final class ProjectExample
{
    private ProjectExample()
    {
    }

    /**
     * Runs the example.
     * @param args Not used.
     * @throws Exception If a step fails.
     */
    public static void main(String[] args)
        throws Exception
    {
        // Start of the run, used at the end to pick only the inbox rows this run created.
        Timestamp started = new Timestamp(System.currentTimeMillis());
        Date today = DateUtil.getTodayDateWithOutTime();
        // Deleting the EUR-to-USD row before inserting keeps a single row for that pair however
        // many times the example runs; one saving below is in EUR.
        JDBCUtil.executeUpdate("DELETE FROM exchange_rate WHERE from_currency = ? AND to_currency = ?", new Object[] { "EUR", "USD" });
        JDBCUtil.executeUpdate("INSERT INTO exchange_rate VALUES (?, ?, ?, ?)", new Object[] { "EUR", "USD", 1.1, new java.sql.Date(today.getTime()) });

        Program program = new Program();
        program.setName("Cost reduction");
        program.setCurrency(Currency.getInstance("USD"));
        program.saveOrUpdate();

        Project project = Project.DEFINITION.newInstance();
        project.setName("Supplier consolidation");
        project.setOwner(user("olivia"));
        project.setProgram(program);
        Party adam = party(project, "adam");
        party(project, "paula");
        // Quinn's expression casts its argument to Project and is true only when the status is
        // "Closed".
        party(project, "quinn").setNotificationExpression(p -> "Closed".equals(((Project)p).getStatus()));

        Milestone milestone = new Milestone();
        milestone.setName("Suppliers chosen");
        project.addMilestone(milestone);
        // Survey starts three days ago, lasts two days and is the only assigned task; negotiate
        // has no start date and a rule pointing at survey; announce starts in two days and stays
        // outside the milestone.
        Task survey = task(project, "Survey suppliers", DateUtil.addDays(today, -3), 2);
        survey.setAssignedParty(adam);
        milestone.addTask(survey);
        Task negotiate = task(project, "Negotiate contracts", null, 3);
        TaskRule rule = new TaskRule();
        rule.setRelatedTask(survey);
        negotiate.addRule(rule);
        milestone.addTask(negotiate);
        Task announce = task(project, "Announce", DateUtil.addDays(today, 2), 1);

        // Survey's saving is approved (100 on 500 USD), negotiate's is neither approved nor
        // rejected (50 on 200 EUR), and announce's is rejected (999 on 999 USD).
        saving(project, survey, "USD", 100.0, 500.0, true, false);
        saving(project, negotiate, "EUR", 50.0, 200.0, false, false);
        saving(project, announce, "USD", 999.0, 999.0, false, true);
        project.setDefaultCurrency();
        Issue issue = new Issue();
        issue.setName("Late quotes");
        project.addIssue(issue);
        project.saveOrUpdate();
        print("Saved", project);
        System.out.println("  program " + program.getStatus() + ", recorded savings " + program.getSavingsSums().getRecordedSavings());

        // The Message key "Kick-off" is its own text unless a text resource holds that key.
        project.scheduleOrStart(new Message("Kick-off"));
        print("After scheduleOrStart", project);
        project.updateAll();
        print("After updateAll", project);
        System.out.println("  program " + program.getStatus());

        Project template = Project.DEFINITION.newInstance();
        template.setName("Template");
        // The template is saved with record state -999, and its clone is set back to 0 before its
        // own save.
        template.setRecordState(-999);
        task(template, "Collect needs", null, 5);
        template.saveOrUpdate();
        // A throwaway text file gives the template an attachment, so the copy's attachment count
        // can be printed.
        File note = File.createTempFile("checklist", ".txt");
        Files.writeString(note.toPath(), "checklist");
        template.attachFile(note);
        Project copy = (Project)template.clone();
        copy.setName("Supplier consolidation 2");
        copy.setRecordState(0);
        copy.saveOrUpdate();
        print("Clone of " + template.getName(), copy);
        System.out.println("  attachments " + copy.getAttachmentFiles().length + ", delete prompt: " + template.getDeletePrompt().getTranslatedText());

        project.close();
        print("After close", project);
        // After the delete, the copy is checked for its logical-delete flag and for whether
        // findByKey still returns the very same instance, since == compares identity.
        copy.delete();
        System.out.println("\nDeleted " + copy.getName() + ": logically deleted " + copy.isLogicallyDeleted()
            + ", still found by key " + (Project.findByKey(copy.getId()) == copy));

        System.out.println("\nField tracking:");
        for (FieldTracking tracking : new ObjectQuery<FieldTracking>(FieldTracking.DEFINITION).execute())
        {
            System.out.println("  " + tracking.getObject().toDisplay() + "." + tracking.getAttributeName() + ": " + tracking.getOldValue()
                + " -> " + tracking.getNewValue() + ((tracking.getComments() == null) ? "" : " (" + tracking.getComments() + ")"));
        }
        System.out.println("\nInbox:");
        // Only notifications created at or after the start time, in id order.
        ResultSet inbox = JDBCUtil.executeQuery("SELECT username, subject FROM inbox_notification WHERE creation_date >= ?"
            + " ORDER BY notification_id", new Object[] { started });
        for (int i = 0; i < inbox.getRowCount(); ++i)
        {
            System.out.println("  " + inbox.getRow(i).getString(0) + ": " + inbox.getRow(i).getString(1));
        }
    }

    private static ApplicationUser user(String username)
    {
        ApplicationUser user = new ApplicationUser();
        user.setUsername(username);
        return user;
    }

    private static Party party(Project project, String username)
    {
        Party party = new Party();
        party.setUser(user(username));
        project.addParty(party);
        return party;
    }

    /**
     * Adds a named task with a duration in days; a null start is passed through as is.
     */
    private static Task task(Project project, String name, Date start, int days)
    {
        Task task = new Task();
        task.setName(name);
        task.setScheduledStartDate(start);
        task.setDuration(days);
        project.addTask(task);
        return task;
    }

    /**
     * saving is the projected saving and spend is the baseline spend, both in the given currency
     * code.
     */
    private static void saving(Project project, Task task, String currency, double saving, double spend, boolean approved, boolean rejected)
    {
        Saving s = new Saving();
        s.setTask(task);
        s.setCurrency(Currency.getInstance(currency));
        s.setProjectedSaving(saving);
        s.setBaselineSpend(spend);
        s.setApproved(approved);
        s.setRejected(rejected);
        project.addSaving(s);
    }

    /**
     * Prints one line of project totals, then one line for each task in chronological order and
     * for each undeleted milestone.
     */
    private static void print(String title, Project project)
    {
        System.out.println("\n" + title + ": " + project.getName() + " [" + project.getStatus() + "] start " + day(project.getStartDate())
            + ", scheduled end " + day(project.getScheduledEndDate()) + ", projected end " + day(project.getProjectedEndDate())
            + ", " + project.getCurrency() + " savings approved " + project.getApprovedSavings() + "/" + project.getApprovedSpend()
            + " recorded " + project.getRecordedSavings() + "/" + project.getRecordedSpend());
        for (Task task : project.getTasksInChronologicalOrder())
        {
            System.out.println("  task " + task.getName() + " [" + task.getStatus() + "] scheduled " + day(task.getScheduledStartDate())
                + ".." + day(task.getScheduledEndDate()) + ", projected " + day(task.getProjectedStartDate()) + ".."
                + day(task.getProjectedEndDate()) + ", reminders " + task.getReminderSentCount());
        }
        for (Milestone milestone : project.getUndeletedMilestones())
        {
            System.out.println("  milestone " + milestone.getName() + " [" + milestone.getStatus() + "] projected end "
                + day(milestone.getProjectedEndDate()));
        }
    }

    /**
     * Formats as yyyy-MM-dd in the default time zone, or "-" for null; a new formatter on each
     * call avoids any shared state.
     */
    private static String day(Date date)
    {
        return (date == null) ? "-" : new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
