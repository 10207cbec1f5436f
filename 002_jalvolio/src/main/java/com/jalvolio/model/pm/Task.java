package com.jalvolio.model.pm;

import com.jalvolio.app.gateway.GatewayProperties;
import com.jalvolio.app.pm.EndDateEvaluator;
import com.jalvolio.app.pm.Status;
import com.jalvolio.exception.RMException;
import com.jalvolio.i18n.Message;
import com.jalvolio.inbox.NotificationManager;
import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;
import com.jalvolio.model.mdm.ApplicationUser;
import com.jalvolio.or.Persistent;
import com.jalvolio.util.DateUtil;
import com.jalvolio.util.ObjectUtil;
import com.jalvolio.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A task of a project. It lasts a number of days from its start; its start rules make it start
 * after related tasks or milestones. Saving a task updates the dates of its milestone.
 */
public class Task
    extends Persistent
{
    public static final BusinessObjectDefinition<?> DEFINITION = MetadataManager.getInstance().getType(Task.class.getName());

    public static final Attribute NAME = DEFINITION.getAttribute("name");
    public static final Attribute PROJECT = DEFINITION.getAttribute("project");
    public static final Attribute MILESTONE = DEFINITION.getAttribute("milestone");
    public static final Attribute STATUS = DEFINITION.getAttribute("status");
    public static final Attribute DURATION = DEFINITION.getAttribute("duration");
    public static final Attribute SCHEDULED_START_DATE = DEFINITION.getAttribute("scheduledStartDate");
    public static final Attribute SCHEDULED_END_DATE = DEFINITION.getAttribute("scheduledEndDate");
    public static final Attribute PROJECTED_START_DATE = DEFINITION.getAttribute("projectedStartDate");
    public static final Attribute PROJECTED_END_DATE = DEFINITION.getAttribute("projectedEndDate");
    public static final Attribute ACTUAL_START_DATE = DEFINITION.getAttribute("actualStartDate");
    public static final Attribute ACTUAL_END_DATE = DEFINITION.getAttribute("actualEndDate");
    public static final Attribute ASSIGNED_PARTY = DEFINITION.getAttribute("assignedParty");
    public static final Attribute RULES = DEFINITION.getAttribute("rules");
    public static final Attribute REMINDER_SENT_COUNT = DEFINITION.getAttribute("reminderSentCount");
    public static final Attribute MODIFICATION_DATE = DEFINITION.getAttribute("modificationDate");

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

    public Milestone getMilestone()
    {
        return (Milestone)getValue(MILESTONE, false);
    }

    public void setMilestone(Milestone milestone)
    {
        setValue(MILESTONE, milestone, false);
    }

    public String getStatus()
    {
        return (String)getValue(STATUS, false);
    }

    public void setStatus(String status)
    {
        setValue(STATUS, status, false);
    }

    /**
     * @return The number of days the task lasts.
     */
    public Integer getDuration()
    {
        return (Integer)getValue(DURATION, false);
    }

    public void setDuration(Integer duration)
    {
        setValue(DURATION, duration, false);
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

    public Date getActualStartDate()
    {
        return (Date)getValue(ACTUAL_START_DATE, false);
    }

    public void setActualStartDate(Date actualStartDate)
    {
        setValue(ACTUAL_START_DATE, actualStartDate, false);
    }

    public Date getActualEndDate()
    {
        return (Date)getValue(ACTUAL_END_DATE, false);
    }

    public void setActualEndDate(Date actualEndDate)
    {
        setValue(ACTUAL_END_DATE, actualEndDate, false);
    }

    public Party getAssignedParty()
    {
        return (Party)getValue(ASSIGNED_PARTY, false);
    }

    public void setAssignedParty(Party assignedParty)
    {
        setValue(ASSIGNED_PARTY, assignedParty, false);
    }

    @SuppressWarnings("unchecked")
    public Set<TaskRule> getRules()
    {
        return (Set<TaskRule>)getValue(RULES, false);
    }

    protected void setRules(Set<TaskRule> rules)
    {
        setValue(RULES, rules, false);
    }

    /**
     * Adds a start rule to the task.
     * @param rule The rule.
     */
    public void addRule(TaskRule rule)
    {
        rule.setTask(this);
        getRules().add(rule);
    }

    /**
     * @return The rules that are not logically deleted.
     */
    public Set<TaskRule> getActiveRules()
    {
        Set<TaskRule> rules = new HashSet<TaskRule>();
        for (TaskRule rule : getRules())
        {
            if (!rule.isLogicallyDeleted())
            {
                rules.add(rule);
            }
        }
        return rules;
    }

    public Integer getReminderSentCount()
    {
        return (Integer)getValue(REMINDER_SENT_COUNT, false);
    }

    public void setReminderSentCount(int reminderSentCount)
    {
        setValue(REMINDER_SENT_COUNT, reminderSentCount, false);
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

    /**
     * @return When the assignee and parties are reminded that the task is due to start: its
     * scheduled start.
     */
    public Date getDateToSendReminder()
    {
        return getScheduledStartDate();
    }

    public boolean isScheduled()
    {
        return ObjectUtil.equals(getStatus(), "Scheduled");
    }

    public boolean isUnscheduled()
    {
        return ObjectUtil.equals(getStatus(), "Unscheduled");
    }

    public boolean isActive()
    {
        return Status.getActiveStatuses().contains(getStatus());
    }

    public boolean isOffTrack()
    {
        return ObjectUtil.equals(getStatus(), "Off Track");
    }

    public boolean isInJeopardy()
    {
        return ObjectUtil.equals(getStatus(), "In Jeopardy");
    }

    public boolean isComplete()
    {
        return ObjectUtil.equals(getStatus(), "Complete");
    }

    public boolean isClosed()
    {
        return ObjectUtil.equals(getStatus(), "Closed");
    }

    /**
     * @return Whether the task has start rules, so that its start follows other work.
     */
    public boolean hasAutoStartRules()
    {
        return !getActiveRules().isEmpty();
    }

    /**
     * @return Whether the scheduled task can start: every related task or milestone of its rules
     * is complete, or, without rules, its scheduled start has come.
     */
    public boolean shouldNowStart()
    {
        if (!isScheduled())
        {
            return false;
        }
        if (!hasAutoStartRules())
        {
            return (getScheduledStartDate() != null) && !getScheduledStartDate().after(new Date());
        }
        for (TaskRule rule : getActiveRules())
        {
            boolean complete = (rule.getRelatedTask() != null) ? rule.getRelatedTask().isComplete() : rule.getRelatedMilestone().isComplete();
            if (!complete)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the task now: it becomes On Track.
     */
    public void start()
    {
        Date now = new Date();
        setStatus("On Track");
        setActualStartDate(now);
        setProjectedStartDate(now);
    }

    /**
     * Sets the scheduled end to the scheduled start plus the duration.
     */
    public void updateScheduledEndDate()
    {
        setScheduledEndDate(DateUtil.addDays(getScheduledStartDate(), getDays()));
    }

    /**
     * Sets the projected end to a date plus the duration.
     * @param from The day the task is projected from.
     */
    public void updateProjectedEndDate(Date from)
    {
        setProjectedEndDate(DateUtil.addDays(from, getDays()));
    }

    private int getDays()
    {
        return (getDuration() == null) ? 0 : getDuration().intValue();
    }

    /**
     * Moves the start after the latest end of the related tasks and milestones of the rules.
     * @param scheduled Whether the scheduled start (and end) move.
     * @param projected Whether the projected start moves; without rules it is the scheduled
     * start, and once the task has started it is the actual start.
     */
    public void updateStartDateBasedOnRules(boolean scheduled, boolean projected)
    {
        EndDateEvaluator scheduledEnd = new EndDateEvaluator();
        EndDateEvaluator projectedEnd = new EndDateEvaluator();
        for (TaskRule rule : getActiveRules())
        {
            Task task = rule.getRelatedTask();
            Milestone milestone = rule.getRelatedMilestone();
            scheduledEnd.evaluate((task != null) ? task.getScheduledEndDate() : milestone.getScheduledEndDate());
            projectedEnd.evaluate((task != null) ? task.getProjectedEndDate() : milestone.getProjectedEndDate());
        }
        if (scheduled && (scheduledEnd.getDate() != null))
        {
            setScheduledStartDate(scheduledEnd.getDate());
            updateScheduledEndDate();
        }
        if (projected)
        {
            if (getActualStartDate() != null)
            {
                setProjectedStartDate(getActualStartDate());
            }
            else if (hasAutoStartRules())
            {
                setProjectedStartDate((projectedEnd.getDate() != null) ? projectedEnd.getDate() : getProjectedStartDate());
            }
            else
            {
                setProjectedStartDate(getScheduledStartDate());
            }
        }
    }

    /**
     * Updates the status of an active task: In Jeopardy once its scheduled end has passed, else
     * Off Track when it is projected to end after its scheduled end, else On Track.
     * @param now The current time.
     */
    public void updateStatus(Date now)
    {
        if (!isActive())
        {
            return;
        }
        Date scheduledEnd = getScheduledEndDate();
        Date projectedEnd = getProjectedEndDate();
        if ((scheduledEnd != null) && now.after(scheduledEnd))
        {
            setStatus("In Jeopardy");
        }
        else if ((scheduledEnd != null) && (projectedEnd != null) && projectedEnd.after(scheduledEnd))
        {
            setStatus("Off Track");
        }
        else
        {
            setStatus("On Track");
        }
    }

    /**
     * @return The tasks of the project whose rules wait on this task, directly or through others.
     */
    public List<Task> getTaskChain()
    {
        List<Task> chain = new ArrayList<Task>();
        List<Task> waitedOn = new ArrayList<Task>();
        waitedOn.add(this);
        for (int i = 0; i < waitedOn.size(); ++i)
        {
            for (Task task : getProject().getUndeletedTasks())
            {
                for (TaskRule rule : task.getActiveRules())
                {
                    if ((rule.getRelatedTask() == waitedOn.get(i)) && !chain.contains(task) && (task != this))
                    {
                        chain.add(task);
                        waitedOn.add(task);
                    }
                }
            }
        }
        return chain;
    }

    /**
     * @param latest A date to start from, or null.
     * @return The latest of that date and the projected ends of this task and its task chain.
     */
    public Date getProjectedTaskChainEndDate(Date latest)
    {
        EndDateEvaluator eval = new EndDateEvaluator();
        eval.evaluate(latest);
        eval.evaluate(getProjectedEndDate());
        for (Task task : getTaskChain())
        {
            eval.evaluate(task.getProjectedEndDate());
        }
        return eval.getDate();
    }

    /**
     * Notifies the user of the assigned party.
     * @throws RMException If the notification cannot be written.
     */
    public void notifyAssignee(Message subject, Message body)
        throws RMException
    {
        Party assignee = getAssignedParty();
        if ((assignee != null) && (assignee.getUser() != null))
        {
            notify(assignee.getUser(), subject, body);
        }
    }

    /**
     * Notifies the project's parties other than the assignee, as Project.notifyParties does.
     * @throws RMException If a notification cannot be written.
     */
    public void notifyParties(Message subject, Message body)
        throws RMException
    {
        Party assignee = getAssignedParty();
        for (Party party : getProject().getParties())
        {
            ApplicationUser user = party.getUser();
            if ((user != null) && !party.isLogicallyDeleted() && party.shouldNotify()
                && ((assignee == null) || !ObjectUtil.equals(user, assignee.getUser()))
                && ((party.getNotificationExpression() == null) || party.getNotificationExpression().evaluate(getProject())))
            {
                notify(user, subject, body);
            }
        }
    }

    private void notify(ApplicationUser user, Message subject, Message body)
        throws RMException
    {
        NotificationManager.getInstance().notifyUser(user, subject.getTranslatedText(), body.getTranslatedText(), "notify", this);
    }

    /**
     * Tells the assignee and parties that the task is due to start.
     * @param reminder Whether this counts as a reminder.
     * @throws RMException If a notification cannot be written.
     */
    public void notifyUsers(boolean reminder)
        throws RMException
    {
        Message subject = new Message(StringUtil.replaceParameters(GatewayProperties.getTaskReminderSubject(), this, false, true));
        Message body = new Message(StringUtil.replaceParameters(GatewayProperties.getTaskReminderBody(), this, false, true));
        notifyAssignee(subject, body);
        notifyParties(subject, body);
        if (reminder)
        {
            setReminderSentCount(getReminderSentCount().intValue() + 1);
        }
    }

    /**
     * Clones the rules too; the clones still point at the related tasks of this task's rules.
     */
    @Override
    @SuppressWarnings("rawtypes")
    protected void cloneCollection(Persistent clone, Attribute attr, Collection values)
        throws CloneNotSupportedException
    {
        if (attr != RULES)
        {
            super.cloneCollection(clone, attr, values);
            return;
        }
        for (TaskRule rule : getActiveRules())
        {
            ((Task)clone).addRule((TaskRule)rule.clone());
        }
    }

    @Override
    protected void onInsert()
        throws RMException
    {
        super.onInsert();
        updateMilestoneDates();
    }

    @Override
    protected void onUpdate()
        throws RMException
    {
        super.onUpdate();
        updateMilestoneDates();
    }

    @Override
    protected void onDelete()
        throws RMException
    {
        super.onDelete();
        updateMilestoneDates();
    }

    private void updateMilestoneDates()
    {
        Milestone milestone = getMilestone();
        if (milestone != null)
        {
            milestone.updateScheduledStartDate();
            milestone.updateScheduledEndDate();
            milestone.updateProjectedStartDate();
            milestone.updateProjectedEndDate();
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
