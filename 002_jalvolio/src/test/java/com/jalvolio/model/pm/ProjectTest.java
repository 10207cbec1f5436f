/*
 * Tests the Project model against the database and the search index: child collections and
 * lookups, savings summed in the project's currency through exchange rates, cloning of a template,
 * closing and deleting, moving between programs, and unique names. Objects come from Fixtures,
 * rows are added with JDBCUtil where a test needs them, and the index folder comes from the
 * jalvolio.index.dir setting.
 */
package com.jalvolio.model.pm;

import static com.jalvolio.model.pm.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jalvolio.model.mdm.Currency;
import com.jalvolio.or.NoSuchObjectException;
import com.jalvolio.or.PersistenceException;
import com.jalvolio.ui.app.Application;
import com.jalvolio.util.JDBCUtil;
import com.jalvolio.util.Settings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.junit.jupiter.api.Test;

class ProjectTest
{
    @Test
    void childrenAndLookups() throws Exception
    {
        Project project = project("children");
        Task second = task(project, day(2), 1, null);
        Task first = task(project, day(1), 1, second);
        Task deleted = task(project, day(0), 1, first);
        // Record state 1 counts as deleted: the test expects three tasks but two undeleted.
        deleted.setRecordState(1);
        Issue issue = new Issue();
        project.addProjectIssue(issue);
        assertNull(issue.getProject());
        // addProjectIssue leaves the issue's project unset; only addIssue sets it.
        project.addIssue(issue);
        assertSame(project, issue.getProject());
        assertEquals(3, project.getTaskCount());
        assertEquals(2, project.getUndeletedTaskCount());
        // The deleted task is left out, and the others come in start order: first on day(1), then
        // second on day(2).
        assertEquals(List.of(first, second), project.getTasksInChronologicalOrder());
        // Only first has a rule; the rule of the deleted task is not counted as active.
        assertEquals(Set.copyOf(first.getRules()), project.getAllActiveTaskRules());

        project.saveOrUpdate();
        project.delete();
        // After delete the same instance is still found by key, so deletion here is logical; an
        // unknown key throws.
        assertSame(project, Project.findByKey(project.getId()));
        assertThrows(NoSuchObjectException.class, () -> Project.findByKey(-1L));
    }

    @Test
    void savingsSumInTheProjectCurrency() throws Exception
    {
        // A GBP-to-CHF rate of 2.0 dated yesterday; JPY gets no rate row.
        JDBCUtil.executeUpdate("INSERT INTO exchange_rate VALUES ('GBP', 'CHF', 2.0, ?)", new Object[] { new java.sql.Date(day(-1).getTime()) });
        Program north = new Program();
        north.setCurrency(Currency.getInstance("CHF"));
        Project project = project("savings");
        project.setProgram(north);
        // The test expects the default to be the program's CHF, since the GBP amounts come back
        // doubled.
        project.setDefaultCurrency();
        Task task = task(project, day(0), 1, null);
        Task deletedTask = task(project, day(0), 1, null);
        deletedTask.setRecordState(1);
        Saving approved = saving(project, task, "GBP", 100.0, 500.0, true);
        saving(project, task, "JPY", 10.0, 20.0, false);
        // Rejected savings, savings of a deleted task and deleted savings are expected to be left
        // out of every sum.
        saving(project, task, "GBP", 50.0, 50.0, false).setRejected(true);
        saving(project, deletedTask, "GBP", 70.0, 70.0, false);
        saving(project, task, "GBP", 80.0, 80.0, false).setRecordState(1);
        project.saveOrUpdate();
        // Approved: 100 and 500 GBP times 2 give 200 and 1000. Recorded: 200 plus JPY 10 counted
        // as is gives 210, and 1000 plus 20 gives 1020. Both sides use the same fifth value, so
        // only the four sums differ.
        assertEquals(new SpendSavingsSums(200.0, 1000.0, 210.0, 1020.0, 1.0),
            new SpendSavingsSums(project.getApprovedSavings(), project.getApprovedSpend(), project.getRecordedSavings(), project.getRecordedSpend(), 1.0));
        // The program sums the recorded savings of its projects.
        assertEquals(210.0, north.getSavingsSums().getRecordedSavings());
        // Deleting the approved saving leaves only the JPY one: 10 and 20 recorded, nothing
        // approved.
        approved.delete();
        assertEquals(new SpendSavingsSums(0.0, 0.0, 10.0, 20.0, 1.0),
            new SpendSavingsSums(project.getApprovedSavings(), project.getApprovedSpend(), project.getRecordedSavings(), project.getRecordedSpend(), 1.0));
        assertEquals(10.0, north.getSavingsSums().getRecordedSavings());
        // The test expects the setter to have no effect on the derived sum.
        project.setApprovedSavings(1.0);
        assertEquals(0.0, project.getApprovedSavings());

        Project plain = Project.DEFINITION.newInstance();
        Application application = new Application(user("currency user"));
        ((com.jalvolio.model.mdm.ApplicationUser)application.getApplicationUser()).setCurrencyPreference(Currency.getInstance("GBP"));
        // With the session on this thread, setDefaultCurrency uses its user's GBP preference. The
        // session is stopped before the next project, so that one falls back to the
        // jalvolio.currency setting.
        application.start();
        plain.setDefaultCurrency();
        application.stop();
        assertSame(Currency.getInstance("GBP"), plain.getCurrency());
        Project system = Project.DEFINITION.newInstance();
        system.setDefaultCurrency();
        assertEquals(Settings.get("jalvolio.currency"), system.getCurrency().getCurrencyCode());
    }

    /**
     * Adds a saving for a task to the project, with the given currency, projected saving, baseline
     * spend and approval.
     */
    private static Saving saving(Project project, Task task, String currency, double saving, double spend, boolean approved)
    {
        Saving s = new Saving();
        s.setTask(task);
        s.setCurrency(Currency.getInstance(currency));
        s.setProjectedSaving(saving);
        s.setBaselineSpend(spend);
        s.setApproved(approved);
        project.addSaving(s);
        return s;
    }

    @Test
    void cloneOfATemplateCopiesItsStructure() throws Exception
    {
        Project template = project("clone template");
        // Record state -999 marks a template, as its delete prompt confirms.
        template.setRecordState(-999);
        template.setStatus("On Track");
        Milestone milestone = new Milestone();
        template.addMilestone(milestone);
        Party party = party(template, user("c-user"));
        Task first = task(template, day(0), 1, null);
        milestone.addTask(first);
        Task second = task(template, day(0), 1, first);
        second.setAssignedParty(party);
        task(template, day(0), 1, null).setRecordState(1);
        template.addIssue(new Issue());
        template.saveOrUpdate();
        // A temporary file with the text plan, attached after the template is saved.
        File file = Files.writeString(Files.createTempFile("plan", ".txt"), "plan").toFile();
        template.attachFile(file);

        Project clone = (Project)template.clone();
        clone.setName("clone copy");
        clone.setRecordState(0);
        clone.saveOrUpdate();

        // The clone is expected to start Unscheduled, without issues or savings, and with only the
        // two undeleted tasks.
        assertEquals("Unscheduled", clone.getStatus());
        assertEquals(0, clone.getIssueCount());
        assertEquals(Double.valueOf(0.0), clone.getRecordedSavings());
        assertEquals(2, clone.getTaskCount());
        Milestone milestoneClone = clone.getMilestones().iterator().next();
        Task firstClone = milestoneClone.getTasks().iterator().next();
        Task secondClone = clone.getTasksInChronologicalOrder().stream().filter(t -> t != firstClone).findFirst().get();
        assertNotSame(first, firstClone);
        // The rule, the assigned party and the milestone link point to the clone's own copies,
        // while the template's rule still points to the template's task.
        assertSame(firstClone, secondClone.getRules().iterator().next().getRelatedTask());
        assertSame(clone.getParties().iterator().next(), secondClone.getAssignedParty());
        assertSame(first, second.getRules().iterator().next().getRelatedTask());
        // The attachment is matched by file name only.
        assertTrue(List.of(clone.getAttachmentFiles()).stream().anyMatch(f -> f.getName().equals(file.getName())));
        assertEquals("Delete this project template?", template.getDeletePrompt().getTranslatedText());
        assertEquals("Delete this project with its tasks, milestones and issues?", clone.getDeletePrompt().getTranslatedText());
    }

    @Test
    void closeAndDelete() throws Exception
    {
        Project project = project("close");
        Task done = task(project, day(0), 1, null);
        done.setStatus("Complete");
        Task open = task(project, day(0), 1, null);
        open.setStatus("On Track");
        open.setProjectedEndDate(day(1));
        Issue issue = new Issue();
        project.addIssue(issue);
        project.saveOrUpdate();
        // The saved project is in the search index once.
        assertEquals(1, hits(project));

        project.close();
        assertEquals("Closed", project.getStatus());
        assertEquals("Complete", done.getStatus());
        assertEquals("Closed", open.getStatus());
        // Closing leaves a Complete task as it is, closes an open task and clears its projected
        // end date. It tracks the change with a null comment.
        assertNull(open.getProjectedEndDate());
        assertEquals(List.of("On Track>Closed null"), tracking(open));

        project.delete();
        // Deleting marks the project, its tasks and its issues as logically deleted and removes
        // the project from the index.
        assertTrue(project.isLogicallyDeleted() && open.isLogicallyDeleted() && issue.isLogicallyDeleted());
        assertEquals(0, hits(project));
    }

    private static long hits(Project project) throws Exception
    {
        // Opens the index folder from the settings and counts the documents whose key term is
        // "Project:" followed by the id. The reader is closed by try-with-resources.
        try (DirectoryReader reader = DirectoryReader.open(FSDirectory.open(Paths.get(Settings.get("jalvolio.index.dir")))))
        {
            return new IndexSearcher(reader).count(new TermQuery(new Term("key", "Project:" + project.getId())));
        }
    }

    @Test
    void programChangeMovesIssuesAndRefreshesBothPrograms() throws Exception
    {
        Program[] programs = new Program[3];
        for (int i = 0; i < 3; ++i)
        {
            programs[i] = new Program();
            programs[i].setCurrency(Currency.getInstance("USD"));
        }
        Project project = project("program change");
        project.setStatus("On Track");
        project.setProgram(programs[0]);
        Issue issue = new Issue();
        project.addIssue(issue);
        project.saveOrUpdate();
        assertEquals(Set.of(project), programs[0].getProjects());

        project.setProgram(programs[1]);
        // The program changes twice before a single save.
        project.setProgram(programs[2]);
        project.saveOrUpdate();
        // The issue follows the final program, and the first program no longer lists the project.
        assertSame(programs[2], issue.getProgram());
        assertEquals(Set.of(), programs[0].getProjects());
        assertEquals(Set.of(project), programs[2].getProjects());
        // The final program takes the project's On Track status. The middle program, set only in
        // between, stays Unscheduled.
        assertEquals("On Track", programs[2].getStatus());
        assertEquals("Unscheduled", programs[1].getStatus());
    }

    @Test
    void namesAreUniqueAmongProjectsAndTemplates() throws Exception
    {
        project("unique").saveOrUpdate();
        Project template = project("unique");
        template.setRecordState(-999);
        // A template may not reuse the name of a saved project.
        assertThrows(PersistenceException.class, template::saveOrUpdate);
        Project archived = project("unique archived");
        // A project with record state 5 does not block a later project of the same name.
        archived.setRecordState(5);
        archived.saveOrUpdate();
        project("unique archived").saveOrUpdate();
    }
}
