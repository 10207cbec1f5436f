package com.jalvolio.model.pm;

import com.jalvolio.app.pm.EndDateEvaluator;
import com.jalvolio.app.pm.Status;
import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;
import com.jalvolio.or.Persistent;
import com.jalvolio.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A milestone of a project: a group of tasks whose dates and status it follows.
 */
public class Milestone
    extends Persistent
{
    public static final BusinessObjectDefinition<?> DEFINITION = MetadataManager.getInstance().getType(Milestone.class.getName());

    public static final Attribute NAME = DEFINITION.getAttribute("name");
    public static final Attribute PROJECT = DEFINITION.getAttribute("project");
    public static final Attribute STATUS = DEFINITION.getAttribute("status");
    public static final Attribute TASKS = DEFINITION.getAttribute("tasks");
    public static final Attribute SCHEDULED_START_DATE = DEFINITION.getAttribute("scheduledStartDate");
    public static final Attribute SCHEDULED_END_DATE = DEFINITION.getAttribute("scheduledEndDate");
    public static final Attribute PROJECTED_START_DATE = DEFINITION.getAttribute("projectedStartDate");
    public static final Attribute PROJECTED_END_DATE = DEFINITION.getAttribute("projectedEndDate");
    public static final Attribute ACTUAL_END_DATE = DEFINITION.getAttribute("actualEndDate");
    public static final Attribute MODIFICATION_DATE = DEFINITION.getAttribute("modificationDate");

    /**
     * Maps the milestone's tasks to their clones, filled when the milestone is cloned.
     */
    private final transient Map<Task, Task> _taskClonesByOrig = new HashMap<Task, Task>();

    private transient boolean _systemTriggeredWorkflow;

    public String getName()
    {
        return (String)getValue(NAME, false);
    }

    public void setName(String name)
    {
        setValue(NAME, name, false);
    }

    public Project getProject()
    {
        return (Project)getValue(PROJECT, false);
    }

    public void setProject(Project project)
    {
        setValue(PROJECT, project, false);
    }

    public String getStatus()
    {
        return (String)getValue(STATUS, false);
    }

    public void setStatus(String status)
    {
        setValue(STATUS, status, false);
    }

    @SuppressWarnings("unchecked")
    public Set<Task> getTasks()
    {
        return (Set<Task>)getValue(TASKS, false);
    }

    protected void setTasks(Set<Task> tasks)
    {
        setValue(TASKS, tasks, false);
    }

    /**
     * Adds a task to the milestone.
     * @param task The task.
     */
    public void addTask(Task task)
    {
        task.setMilestone(this);
        getTasks().add(task);
    }

    /**
     * @return The tasks that are not logically deleted.
     */
    public Set<Task> getUndeletedTasks()
    {
        Set<Task> tasks = new HashSet<Task>();
        for (Task task : getTasks())
        {
            if (!task.isLogicallyDeleted())
            {
                tasks.add(task);
            }
        }
        return tasks;
    }

    public Date getScheduledStartDate()
    {
        return (Date)getValue(SCHEDULED_START_DATE, false);
    }

    public void setScheduledStartDate(Date scheduledStartDate)
    {
        setValue(SCHEDULED_START_DATE, scheduledStartDate, false);
    }

    public Date getScheduledEndDate()
    {
        return (Date)getValue(SCHEDULED_END_DATE, false);
    }

    public void setScheduledEndDate(Date scheduledEndDate)
    {
        setValue(SCHEDULED_END_DATE, scheduledEndDate, false);
    }

    public Date getProjectedStartDate()
    {
        return (Date)getValue(PROJECTED_START_DATE, false);
    }

    public void setProjectedStartDate(Date projectedStartDate)
    {
        setValue(PROJECTED_START_DATE, projectedStartDate, false);
    }

    public Date getProjectedEndDate()
    {
        return (Date)getValue(PROJECTED_END_DATE, false);
    }

    public void setProjectedEndDate(Date projectedEndDate)
    {
        setValue(PROJECTED_END_DATE, projectedEndDate, false);
    }

    public Date getActualEndDate()
    {
        return (Date)getValue(ACTUAL_END_DATE, false);
    }

    public void setActualEndDate(Date actualEndDate)
    {
        setValue(ACTUAL_END_DATE, actualEndDate, false);
    }

    public Date getModificationDate()
    {
        return (Date)getValue(MODIFICATION_DATE, false);
    }

    public void setModificationDate(Date modificationDate)
    {
        setValue(MODIFICATION_DATE, modificationDate, false);
    }

    /**
     * @param systemTriggeredWorkflow Whether the system, not a user, makes the current changes.
     */
    public void setSystemTriggeredWorkflow(boolean systemTriggeredWorkflow)
    {
        _systemTriggeredWorkflow = systemTriggeredWorkflow;
    }

    public boolean isComplete()
    {
        return ObjectUtil.equals(getStatus(), "Complete");
    }

    public boolean isUnscheduled()
    {
        return ObjectUtil.equals(getStatus(), "Unscheduled");
    }

    /**
     * Sets the scheduled start date to the earliest one of the tasks.
     */
    public void updateScheduledStartDate()
    {
        setScheduledStartDate(span(Task::getScheduledStartDate, false));
    }

    /**
     * Sets the scheduled end date to the latest one of the tasks.
     */
    public void updateScheduledEndDate()
    {
        setScheduledEndDate(span(Task::getScheduledEndDate, true));
    }

    /**
     * Sets the projected start date to the earliest one of the tasks.
     */
    public void updateProjectedStartDate()
    {
        setProjectedStartDate(span(Task::getProjectedStartDate, false));
    }

    /**
     * Sets the projected end date to the latest one of the tasks.
     */
    public void updateProjectedEndDate()
    {
        setProjectedEndDate(span(Task::getProjectedEndDate, true));
    }

    private Date span(Function<Task, Date> date, boolean latest)
    {
        EndDateEvaluator latestDate = new EndDateEvaluator();
        Date earliest = null;
        for (Task task : getUndeletedTasks())
        {
            Date taskDate = date.apply(task);
            latestDate.evaluate(taskDate);
            earliest = ((taskDate != null) && ((earliest == null) || taskDate.before(earliest))) ? taskDate : earliest;
        }
        return latest ? latestDate.getDate() : earliest;
    }

    /**
     * Derives the status from the tasks (nothing changes without tasks): Closed if a task is
     * closed, Complete (ending with the last task) if all are complete, else the worst status of
     * the active tasks.
     */
    public void updateStatus()
    {
        Set<Task> tasks = getUndeletedTasks();
        List<String> statuses = new ArrayList<String>();
        for (Task task : tasks)
        {
            statuses.add(task.getStatus());
        }
        if (statuses.contains("Closed"))
        {
            setStatus("Closed");
        }
        else if (!tasks.isEmpty() && statuses.stream().allMatch("Complete"::equals))
        {
            setStatus("Complete");
            setActualEndDate(span(Task::getActualEndDate, true));
        }
        else if (Status.getWorstActiveStatus(statuses) != null)
        {
            setStatus(Status.getWorstActiveStatus(statuses));
        }
    }

    /**
     * @return The original tasks and their clones, from the last time this milestone was cloned.
     */
    public Map<Task, Task> getTaskClonesByOrig()
    {
        return _taskClonesByOrig;
    }

    /**
     * Clones the undeleted tasks into the clone.
     */
    @Override
    @SuppressWarnings("rawtypes")
    protected void cloneCollection(Persistent clone, Attribute attr, Collection values)
        throws CloneNotSupportedException
    {
        if (attr != TASKS)
        {
            super.cloneCollection(clone, attr, values);
            return;
        }
        _taskClonesByOrig.clear();
        for (Task task : getUndeletedTasks())
        {
            Task taskClone = (Task)task.clone();
            ((Milestone)clone).addTask(taskClone);
            _taskClonesByOrig.put(task, taskClone);
        }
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
