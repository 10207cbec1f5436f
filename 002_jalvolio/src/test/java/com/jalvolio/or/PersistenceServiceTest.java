/*
 * Tests the persistence layer in two areas. The first is queries, which leave out logically
 * deleted rows unless asked. The second is batch mode, where saves wait for a flush. In the batch
 * test, the project is opened in an Application whose callback counts refreshes, so the counter
 * shows when the registered ProjectTxSynchronization has run.
 */
package com.jalvolio.or;

import static com.jalvolio.model.pm.Fixtures.project;
import static org.junit.jupiter.api.Assertions.*;

import com.jalvolio.app.pm.transaction.ProjectTxSynchronization;
import com.jalvolio.model.pm.Project;
import com.jalvolio.ui.app.Application;

import java.util.List;

import org.junit.jupiter.api.Test;

class PersistenceServiceTest
{
    @Test
    void queriesHideLogicalDeletesUnlessAsked() throws Exception
    {
        Project kept = project("query kept");
        Project deleted = project("query deleted");
        kept.saveOrUpdate();
        deleted.saveOrUpdate();
        deleted.delete();
        List<String> names = List.of("query kept", "query deleted");
        // After delete() the row is only marked as deleted, so the default query returns just
        // kept. With setShowLogicalDeletes(true) it returns both.
        assertEquals(List.of(kept), Project.select().where(Project.NAME.isContainedIn(names)).execute());
        ObjectQuery<Project> all = Project.select().where(Project.NAME.isContainedIn(names));
        all.setShowLogicalDeletes(true);
        assertEquals(List.of(kept, deleted), all.execute());
        // The count query also hides the deleted row, and so does the NAME projection below.
        assertEquals(List.of(1L), Project.selectCount().where(Project.NAME.isContainedIn(names)).execute());
        assertEquals(List.of("query kept"), Project.select(Project.NAME).where(Project.NAME.isContainedIn(names)).execute());
    }

    @Test
    void batchModeDefersSavesUntilTheFlushThatRunsTheSynchronizations() throws Exception
    {
        Project project = project("batch");
        int[] refreshes = { 0 };
        Application application = new Application(null);
        application.open(project, () -> ++refreshes[0]);
        application.start();
        try
        {
            PersistenceService.enableBatchMode();
            project.saveOrUpdate();
            // In batch mode, saveOrUpdate writes nothing yet, so no id is assigned.
            assertNull(project.getId());
            ProjectTxSynchronization synchronization = new ProjectTxSynchronization(false, 1);
            synchronization.addProject(project);
            PersistenceService.registerTransactionSynchronization(synchronization);
            assertEquals(0, refreshes[0]);
            PersistenceService.disableBatchMode();
            // Only the flush after batch mode ends saves the project and runs the synchronization,
            // giving one refresh. The commit after it adds none.
            PersistenceService.getInstance().flush();
            assertNotNull(project.getId());
            assertEquals(1, refreshes[0]);
            project.commit();
            assertEquals(1, refreshes[0]);
        }
        finally
        {
            application.stop();
            // Batch mode is switched off here even if an assertion fails, so later tests don't
            // begin in it.
            PersistenceService.disableBatchMode();
        }
    }
}
