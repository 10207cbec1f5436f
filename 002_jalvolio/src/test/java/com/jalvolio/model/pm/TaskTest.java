/*
 * Tests the project-management model: task dates and statuses, the start rules that tie a task to
 * the one before it, milestone roll-ups, exchange rates and translated messages. Tasks and dates
 * come from the Fixtures helpers task and day. The fourth argument of task links a task to its
 * predecessor, as the chain assertions show. The last two tests insert rows into exchange_rate and
 * text_resource and read them back through ExchangeRateCache and TextManager.
 */
package com.jalvolio.model.pm;

import static com.jalvolio.model.pm.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jalvolio.i18n.Message;
import com.jalvolio.i18n.MessagePGM;
import com.jalvolio.i18n.TextManager;
import com.jalvolio.model.ApplicationAccount;
import com.jalvolio.or.ExchangeRateCache;
import com.jalvolio.or.PersistenceCurrencyException;
import com.jalvolio.util.JDBCUtil;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class TaskTest
{
    @Test
    void statusFollowsTheScheduledAndProjectedEnds()
    {
        Task task = new Task();
        task.setScheduledStartDate(day(-1));
        task.setDuration(3);
        task.updateScheduledEndDate();
        // The scheduled end is the start plus the duration: day(-1) plus 3 gives day(2).
        // updateScheduledEndDate reads the values set above, so it has to come after them.
        assertEquals(day(2), task.getScheduledEndDate());
        task.setStatus("Scheduled");
        // A task still marked Scheduled keeps that status, even when checked on day(5), three days
        // after its scheduled end.
        task.updateStatus(day(5));
        assertEquals("Scheduled", task.getStatus());
        task.start();
        task.updateProjectedEndDate(day(0));
        task.updateStatus(day(0));
        // After start(), a projected end of day(0) checked on day(0) is expected to give Off
        // Track.
        assertEquals("Off Track", task.getStatus());
        task.updateProjectedEndDate(day(-1));
        task.updateStatus(day(0));
        // Moving the projected end one day earlier, to day(-1), and checking again on day(0) gives
        // On Track.
        assertEquals("On Track", task.getStatus());
        task.updateStatus(day(3));
        // The same projected end checked on day(3), one day after the scheduled end of day(2),
        // gives In Jeopardy.
        assertEquals("In Jeopardy", task.getStatus());
    }

    @Test
    void rulesMoveTheStartAndMakeTheChain()
    {
        Project project = project("rules");
        Task first = task(project, day(0), 2, null);
        Task second = task(project, null, 3, first);
        Task third = task(project, null, 1, second);
        first.updateScheduledEndDate();
        // With only the scheduled flag set, second starts when first ends, at day(0) plus 2, which
        // is day(2). It then ends at day(2) plus 3, which is day(5).
        second.updateStartDateBasedOnRules(true, false);
        assertEquals(day(2), second.getScheduledStartDate());
        assertEquals(day(5), second.getScheduledEndDate());
        first.setProjectedEndDate(day(4));
        // With only the projected flag set, second's projected start follows first's projected end
        // of day(4).
        second.updateStartDateBasedOnRules(false, true);
        assertEquals(day(4), second.getProjectedStartDate());
        // The chain lists the tasks that follow first, in order. Its projected end, checked below,
        // is the projected end of its last task: third's day(9).
        assertEquals(List.of(second, third), first.getTaskChain());
        third.setProjectedEndDate(day(9));
        assertEquals(day(9), first.getProjectedTaskChainEndDate(null));

        second.setStatus("Scheduled");
        // A Scheduled task whose predecessor is not Complete should not start yet. Marking first
        // Complete flips the answer.
        assertFalse(second.shouldNowStart());
        first.setStatus("Complete");
        assertTrue(second.shouldNowStart());
        first.setStatus("Scheduled");
        // first has no predecessor, so its own start decides: day(0) gives true, and one day
        // later, day(1), gives false.
        assertTrue(first.shouldNowStart());
        first.setScheduledStartDate(day(1));
        assertFalse(first.shouldNowStart());
    }

    @Test
    void milestoneSpansItsTasksAndTakesTheirStatus()
    {
        Project project = project("milestone");
        Milestone milestone = new Milestone();
        Task first = task(project, day(0), 2, null);
        Task second = task(project, day(1), 4, null);
        milestone.addTask(first);
        milestone.addTask(second);
        first.updateScheduledEndDate();
        second.updateScheduledEndDate();
        // The milestone spans from the earliest start, day(0), to the latest end, second's day(1)
        // plus 4, which is day(5). Both task ends are updated above, before the milestone reads
        // them.
        milestone.updateScheduledStartDate();
        milestone.updateScheduledEndDate();
        assertEquals(day(0), milestone.getScheduledStartDate());
        assertEquals(day(5), milestone.getScheduledEndDate());
        first.setStatus("On Track");
        second.setStatus("Off Track");
        // One Off Track task makes the milestone Off Track, even though the other task is On
        // Track.
        milestone.updateStatus();
        assertEquals("Off Track", milestone.getStatus());
        first.setStatus("Complete");
        first.setActualEndDate(day(3));
        second.setStatus("Complete");
        milestone.updateStatus();
        assertEquals("Complete", milestone.getStatus());
        // The milestone takes day(3), the only actual end date this test sets on its tasks.
        assertEquals(day(3), milestone.getActualEndDate());
        second.setStatus("Closed");
        milestone.updateStatus();
        // With one task Closed and the other Complete, the milestone reports Closed.
        assertEquals("Closed", milestone.getStatus());
    }

    @Test
    void sumsConvertAtTheRateInEffect() throws Exception
    {
        // Two SEK to NOK rates: 2.0 from day(-10) and 3.0 from day(-1).
        JDBCUtil.executeUpdate("INSERT INTO exchange_rate VALUES ('SEK', 'NOK', 2.0, ?), ('SEK', 'NOK', 3.0, ?)",
            new Object[] { new java.sql.Date(day(-10).getTime()), new java.sql.Date(day(-1).getTime()) });
        ExchangeRateCache cache = new ExchangeRateCache("NOK");
        // day(0) uses the latest rate in effect, 3.0. day(-5) falls before day(-1) and gets 2.0.
        // day(-20) comes before both rows and throws.
        assertEquals(3.0, cache.getRate("SEK", day(0)));
        assertEquals(2.0, cache.getRate("SEK", day(-5)));
        assertThrows(PersistenceCurrencyException.class, () -> cache.getRate("SEK", day(-20)));
        SpendSavingsSums sums = new SpendSavingsSums(1.0, 2.0, null, 4.0, 2.0);
        sums.add(new SpendSavingsSums(1.0, 1.0, 1.0, 1.0, 1.0));
        assertEquals(new SpendSavingsSums(3.0, 5.0, 1.0, 9.0, 1.0), sums);
    }

    @Test
    void messagesFillTheirArgumentsAndFallBackToTheirKey() throws Exception
    {
        // The first row belongs to account msg-acc for de_DE and takes one argument. The second
        // row has no account and gives only the language, de.
        JDBCUtil.executeUpdate("INSERT INTO text_resource VALUES ('msg-acc', 'de_DE', 'GREETING', 'Hallo {0}'), (NULL, 'de', 'GREETING', 'Tag')",
            new Object[0]);
        ApplicationAccount account = new ApplicationAccount();
        account.setId("msg-acc");
        Locale german = Locale.GERMANY;
        // With the account and Locale.GERMANY, the account's de_DE text is used, and {0} is filled
        // with Ada.
        assertEquals("Hallo Ada", new Message("GREETING").args("Ada").getTranslatedText(TextManager.getInstance(german, account)));
        // Without an account, the lookup for Locale.GERMANY gets the language-only row, Tag.
        assertEquals("Tag", new Message("GREETING").getTranslatedText(TextManager.getInstance(german, null)));
        // A key with no text anywhere comes back as the key itself.
        assertEquals("NO_SUCH_KEY", new Message("NO_SUCH_KEY").getTranslatedText(TextManager.getInstance(german, account)));
        assertEquals("The Task is already complete.",
            MessagePGM.OBJECT_IS_ALREADY_COMPLETE.args("Task").getTranslatedText(TextManager.getInstance(Locale.US, null)));
    }
}
