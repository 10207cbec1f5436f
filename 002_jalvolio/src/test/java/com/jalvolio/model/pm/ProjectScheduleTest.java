/*
 * Tests scheduling and monitoring of a project. scheduleOrStart sets the first statuses and start
 * date, updateAll moves dates, changes statuses and sends notifications, and updateStatus derives
 * the project status from its tasks. Dates are days relative to today through day(n), and tests
 * that run scheduleOrStart also check that batch mode is off afterwards.
 */
package com.jalvolio.model.pm;

import static com.jalvolio.model.pm.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jalvolio.exception.RMException;
import com.jalvolio.i18n.Message;
import com.jalvolio.model.mdm.ApplicationUser;
import com.jalvolio.model.mdm.Currency;
import com.jalvolio.or.PersistenceService;

import java.util.List;

import org.junit.jupiter.api.Test;

class ProjectScheduleTest
{
    /**
     * One task started yesterday for two days and one starting in three days; the project is saved
     * before it is started.
     */
    @Test
    void scheduleOrStartStartsTheProjectAndTheTasksThatCan() throws Exception
    {
        Project project = project("schedule");
        project.setOwner(user("s-owner"));
        party(project, user("s-party"));
        Task started = task(project, day(-1), 2, null);
        Task later = task(project, day(3), 1, null);
        Milestone milestone = new Milestone();
        project.addMilestone(milestone);
        project.saveOrUpdate();

        // The message text becomes the comment of the project's tracked status change.
        project.scheduleOrStart(new Message("Kick-off"));

        assertEquals("On Track", project.getStatus());
        // The test expects the start date to be today, not the earliest task start of yesterday.
        assertEquals(day(0), project.getStartDate());
        assertEquals("On Track", started.getStatus());
        assertEquals("Scheduled", later.getStatus());
        assertEquals("Scheduled", milestone.getStatus());
        assertEquals(List.of("Unscheduled>On Track Kick-off"), tracking(project));
        assertTrue(tracking(started).contains("Scheduled>On Track Started automatically by the task monitor."));
        // The party gets the project status mail and a reminder for task0 only; task1, three days
        // out, gets no reminder.
        assertEquals(List.of("Project schedule is On Track", "Reminder: task task0 is due to start"), inbox("s-party"));
        assertFalse(PersistenceService.isBatchMode());

        // A second start fails, and a Complete project fails with its own message.
        RMException started2 = assertThrows(RMException.class, () -> project.scheduleOrStart(null));
        assertEquals("The Project has already started.", started2.getMessage());
        project.setStatus("Complete");
        assertEquals("The Project is already complete.", assertThrows(RMException.class, () -> project.scheduleOrStart(null)).getMessage());

        // A project with no tasks whose start lies two days ahead becomes Scheduled rather than
        // starting.
        Project future = project("schedule future");
        future.setStartDate(day(2));
        future.scheduleOrStart(null);
        assertEquals("Scheduled", future.getStatus());
        assertFalse(PersistenceService.isBatchMode());
    }

    /**
     * late started three days ago and lasts two days; next has no start and follows late through a
     * rule.
     */
    @Test
    void updateAllMovesDatesStatusesAndNotifies() throws Exception
    {
        Program program = new Program();
        program.setCurrency(Currency.getInstance("USD"));
        Project project = project("monitor");
        project.setProgram(program);
        ApplicationUser owner = user("m-owner");
        project.setOwner(owner);
        party(project, owner);
        Task late = task(project, day(-3), 2, null);
        party(project, user("m-party"));
        Task next = task(project, null, 3, late);
        // With one reminder already counted, the test expects no reminder for task1 in the inbox
        // and the count to stay 1.
        next.setReminderSentCount(1);
        task(project, day(2), 1, null);
        project.saveOrUpdate();
        project.scheduleOrStart(null);

        project.updateAll();

        assertEquals("In Jeopardy", late.getStatus());
        // late's start of day(-3) plus its two days gives day(-1) as next's scheduled start.
        assertEquals(day(-1), next.getScheduledStartDate());
        assertEquals(day(5), next.getProjectedEndDate());
        assertEquals("In Jeopardy", project.getStatus());
        assertEquals(day(5), project.getProjectedEndDate());
        // The jeopardy of the project is expected to carry up to its program.
        assertEquals("In Jeopardy", program.getStatus());
        assertTrue(tracking(late).contains("On Track>In Jeopardy Status changed by the task monitor."));
        assertEquals(List.of("Project monitor is On Track", "Reminder: task task0 is due to start", "Task task0 is in jeopardy",
                "Task task1 is delayed", "Project monitor is In Jeopardy"), inbox("m-party"));
        // The owner is also a party and gets exactly the two project status mails.
        assertEquals(2, inbox("m-owner").stream().filter(subject -> subject.startsWith("Project")).count());
        assertEquals(1, next.getReminderSentCount());
        assertFalse(PersistenceService.isBatchMode());
    }

    /**
     * offTrack ended yesterday; waiting has no start and follows offTrack.
     */
    @Test
    void taskMailsFollowTheListedTransitionsAndRemindOnce() throws Exception
    {
        Project project = project("mails");
        Task offTrack = task(project, day(-2), 1, null);
        Task waiting = task(project, null, 1, offTrack);
        offTrack.setAssignedParty(party(project, user("t-assignee")));
        // A notification expression that always returns false keeps this party's inbox empty.
        party(project, user("t-silent")).setNotificationExpression(p -> false);
        project.saveOrUpdate();
        project.scheduleOrStart(null);
        // The status is set by hand before the monitor runs.
        offTrack.setStatus("Off Track");
        project.updateAll();
        // The second run checks that the reminder for task1 is sent once: the count stays 1 and
        // the inbox holds one such reminder.
        project.updateAll();
        assertEquals("In Jeopardy", offTrack.getStatus());
        assertEquals(1, waiting.getReminderSentCount());
        assertEquals(List.of("Project mails is On Track", "Reminder: task task0 is due to start", "Task task0 is in jeopardy",
                "Project mails is In Jeopardy", "Reminder: task task1 is due to start"), inbox("t-assignee"));
        assertEquals(List.of(), inbox("t-silent"));

        // A Scheduled project whose start date moves to yesterday is expected to become On Track
        // on the next updateAll.
        Project scheduled = project("mails scheduled");
        scheduled.setStartDate(day(2));
        scheduled.scheduleOrStart(null);
        scheduled.setStartDate(day(-1));
        scheduled.updateAll();
        assertEquals("On Track", scheduled.getStatus());
    }

    /**
     * No database is needed here; only in-memory statuses and dates are checked.
     */
    @Test
    void projectStatusComesFromItsTasks()
    {
        Project project = project("status");
        Task first = task(project, day(0), 1, null);
        Task second = task(project, day(0), 1, null);
        first.setStatus("Complete");
        second.setStatus("Complete");
        // With both tasks Complete the project is Complete; with one Closed and one Complete it is
        // Closed.
        project.updateStatus();
        assertEquals("Complete", project.getStatus());
        second.setStatus("Closed");
        project.updateStatus();
        assertEquals("Closed", project.getStatus());

        second.setStatus("Off Track");
        first.setStatus("On Track");
        // Task end dates are refreshed before the project's scheduled and projected end dates, and
        // updateStatus comes last.
        first.updateScheduledEndDate();
        second.updateScheduledEndDate();
        second.setProjectedEndDate(day(3));
        project.updateScheduledEndDate();
        project.updateProjectedEndDate();
        project.updateStatus();
        // Off Track while the second task's projected end is day(3); On Track once it is day(1),
        // though that task's own status stays Off Track.
        assertEquals("Off Track", project.getStatus());
        second.setProjectedEndDate(day(1));
        project.updateProjectedEndDate();
        project.updateStatus();
        assertEquals("On Track", project.getStatus());
    }
}
