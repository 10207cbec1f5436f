package com.jalvolio.model.pm;

import com.jalvolio.exception.RMException;
import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;
import com.jalvolio.model.mdm.Currency;
import com.jalvolio.or.Persistent;

/**
 * A saving a project expects from one of its tasks, against a baseline spend.
 */
public class Saving
    extends Persistent
{
    /**
     * The amount of nothing.
     */
    public static final Double ZERO = Double.valueOf(0.0);

    public static final BusinessObjectDefinition<?> DEFINITION = MetadataManager.getInstance().getType(Saving.class.getName());

    public static final Attribute PROJECT = DEFINITION.getAttribute("project");
    public static final Attribute TASK = DEFINITION.getAttribute("task");
    public static final Attribute CURRENCY = DEFINITION.getAttribute("currency");
    public static final Attribute PROJECTED_SAVING = DEFINITION.getAttribute("projectedSaving");
    public static final Attribute BASELINE_SPEND = DEFINITION.getAttribute("baselineSpend");
    public static final Attribute APPROVED = DEFINITION.getAttribute("approved");
    public static final Attribute REJECTED = DEFINITION.getAttribute("rejected");

    public Project getProject()
    {
        return (Project)getValue(PROJECT, false);
    }

    public void setProject(Project project)
    {
        setValue(PROJECT, project, false);
    }

    public Task getTask()
    {
        return (Task)getValue(TASK, false);
    }

    public void setTask(Task task)
    {
        setValue(TASK, task, false);
    }

    public Currency getCurrency()
    {
        return (Currency)getValue(CURRENCY, false);
    }

    public void setCurrency(Currency currency)
    {
        setValue(CURRENCY, currency, false);
    }

    public Double getProjectedSaving()
    {
        return (Double)getValue(PROJECTED_SAVING, false);
    }

    public void setProjectedSaving(Double projectedSaving)
    {
        setValue(PROJECTED_SAVING, projectedSaving, false);
    }

    public Double getBaselineSpend()
    {
        return (Double)getValue(BASELINE_SPEND, false);
    }

    public void setBaselineSpend(Double baselineSpend)
    {
        setValue(BASELINE_SPEND, baselineSpend, false);
    }

    public boolean isApproved()
    {
        return Boolean.TRUE.equals(getValue(APPROVED, false));
    }

    public void setApproved(boolean approved)
    {
        setValue(APPROVED, approved, false);
    }

    public boolean isRejected()
    {
        return Boolean.TRUE.equals(getValue(REJECTED, false));
    }

    public void setRejected(boolean rejected)
    {
        setValue(REJECTED, rejected, false);
    }

    /**
     * Called on insert.  Updates the savings sums of the project.
     * @see com.jalvolio.or.Persistent#onInsert()
     */
    @Override
    protected void onInsert()
        throws RMException
    {
        super.onInsert();
        updateProjectSavingsSums();
    }

    /**
     * Called on update.  Updates the savings sums of the project.
     * @see com.jalvolio.or.Persistent#onUpdate()
     */
    @Override
    protected void onUpdate()
        throws RMException
    {
        super.onUpdate();
        updateProjectSavingsSums();
    }

    /**
     * Called after deleting the saving.  Updates the savings sums of the project.
     * @see com.jalvolio.or.Persistent#onDelete()
     */
    @Override
    protected void onDelete()
        throws RMException
    {
        super.onDelete();
        updateProjectSavingsSums();
    }

    /**
     * Recomputes the savings sums of the project and saves it, which also updates its program,
     * when they changed.
     */
    private void updateProjectSavingsSums()
        throws RMException
    {
        Project project = getProject();
        if (project.updateSavingsSums())
        {
            project.saveOrUpdate();
        }
    }
}
