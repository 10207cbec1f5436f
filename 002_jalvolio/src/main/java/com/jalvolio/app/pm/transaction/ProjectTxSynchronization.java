package com.jalvolio.app.pm.transaction;

import com.jalvolio.model.pm.Project;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.transaction.support.TransactionSynchronization;

/**
 * Runs afterCommit on each project added to it, once the transaction has committed.
 */
public class ProjectTxSynchronization
    implements TransactionSynchronization
{
    private final Set<Project> _projects = new LinkedHashSet<Project>();

    private final int _order;

    private boolean _registeredWithPersistenceService;

    /**
     * @param registeredWithPersistenceService Whether it is already registered.
     * @param order Place among the synchronizations of a transaction; lower runs first.
     */
    public ProjectTxSynchronization(boolean registeredWithPersistenceService, int order)
    {
        _registeredWithPersistenceService = registeredWithPersistenceService;
        _order = order;
    }

    /**
     * @param project A project changed in the transaction.
     */
    public void addProject(Project project)
    {
        _projects.add(project);
    }

    public boolean isRegisteredWithPersistenceService()
    {
        return _registeredWithPersistenceService;
    }

    public void setRegisteredWithPersistenceService(boolean registeredWithPersistenceService)
    {
        _registeredWithPersistenceService = registeredWithPersistenceService;
    }

    /**
     * @return The place among the synchronizations of a transaction.
     */
    @Override
    public int getOrder()
    {
        return _order;
    }

    /**
     * Runs afterCommit on each project.
     */
    @Override
    public void afterCommit()
    {
        for (Project project : _projects)
        {
            project.afterCommit();
        }
    }
}
