package com.jalvolio.model.pm;

import com.jalvolio.app.pm.Status;
import com.jalvolio.log.Logger;
import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;
import com.jalvolio.model.mdm.Currency;
import com.jalvolio.or.ExchangeRateCache;
import com.jalvolio.or.PersistenceCurrencyException;
import com.jalvolio.or.Persistent;
import com.jalvolio.util.DateUtil;
import com.jalvolio.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * A program groups projects; its status and savings sums follow theirs.
 */
public class Program
    extends Persistent
{
    private static final Logger s_log = Logger.getLogger(Program.class.getName());

    public static final BusinessObjectDefinition<?> DEFINITION = MetadataManager.getInstance().getType(Program.class.getName());

    public static final Attribute NAME = DEFINITION.getAttribute("name");
    public static final Attribute STATUS = DEFINITION.getAttribute("status");
    public static final Attribute CURRENCY = DEFINITION.getAttribute("currency");
    public static final Attribute PROJECTS = DEFINITION.getAttribute("projects");
    public static final Attribute ISSUES = DEFINITION.getAttribute("issues");

    private SpendSavingsSums _savingsSums = new SpendSavingsSums();

    private transient boolean _systemTriggeredWorkflow;

    public String getName()
    {
        return (String)getValue(NAME, false);
    }

    public void setName(String name)
    {
        setValue(NAME, name, false);
    }

    public String getStatus()
    {
        return (String)getValue(STATUS, false);
    }

    public void setStatus(String status)
    {
        setValue(STATUS, status, false);
    }

    public Currency getCurrency()
    {
        return (Currency)getValue(CURRENCY, false);
    }

    public void setCurrency(Currency currency)
    {
        setValue(CURRENCY, currency, false);
    }

    @SuppressWarnings("unchecked")
    public Set<Project> getProjects()
    {
        return (Set<Project>)getValue(PROJECTS, false);
    }

    protected void setProjects(Set<Project> projects)
    {
        setValue(PROJECTS, projects, false);
    }

    @SuppressWarnings("unchecked")
    public Set<Issue> getIssues()
    {
        return (Set<Issue>)getValue(ISSUES, false);
    }

    protected void setIssues(Set<Issue> issues)
    {
        setValue(ISSUES, issues, false);
    }

    /**
     * @return The savings and spend sums of the projects, in the program's currency.
     */
    public SpendSavingsSums getSavingsSums()
    {
        return _savingsSums;
    }

    /**
     * @param systemTriggeredWorkflow Whether the system, not a user, makes the current changes.
     */
    public void setSystemTriggeredWorkflow(boolean systemTriggeredWorkflow)
    {
        _systemTriggeredWorkflow = systemTriggeredWorkflow;
    }

    /**
     * Reads again the stored, undeleted projects of the program, and their issues.
     */
    public void refresh()
    {
        List<Project> projects = Project.select().where(Project.PROGRAM.isEqualTo(this)).execute();
        getProjects().clear();
        getProjects().addAll(projects);
        getIssues().clear();
        for (Project project : projects)
        {
            getIssues().addAll(project.getIssues());
        }
    }

    /**
     * Takes the worst status of the active projects; when none is active and all are complete or
     * closed, the program is Complete.
     */
    public void updateStatus()
    {
        List<String> statuses = new ArrayList<String>();
        boolean allDone = !getProjects().isEmpty();
        for (Project project : getProjects())
        {
            statuses.add(project.getStatus());
            allDone &= project.isComplete() || project.isClosed();
        }
        String worst = Status.getWorstActiveStatus(statuses);
        if (worst != null)
        {
            setStatus(worst);
        }
        else if (allDone)
        {
            setStatus("Complete");
        }
    }

    /**
     * Totals the sums of the projects in the program's currency, each at the day's rate (1.0,
     * logged, when none is known).
     * @return Whether the sums changed.
     */
    public boolean updateSavingsSums()
    {
        ExchangeRateCache cache = new ExchangeRateCache(getCurrency().getCurrencyCode());
        Date today = DateUtil.getTodayDateWithOutTime();
        SpendSavingsSums sums = new SpendSavingsSums();
        for (Project project : getProjects())
        {
            double rate = 1.0;
            if (!ObjectUtil.equals(getCurrency(), project.getCurrency()))
            {
                try
                {
                    rate = cache.getRate(project.getCurrency().getCurrencyCode(), today);
                }
                catch (PersistenceCurrencyException e)
                {
                    s_log.error(e);
                }
            }
            sums.add(new SpendSavingsSums(project.getApprovedSavings(), project.getApprovedSpend(), project.getRecordedSavings(),
                    project.getRecordedSpend(), rate));
        }
        boolean changed = !sums.equals(_savingsSums);
        _savingsSums = sums;
        return changed;
    }

    /**
     * @return The name.
     */
    @Override
    public String toDisplay()
    {
        return getName();
    }
}
