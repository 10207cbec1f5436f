/*
 * Start rule of a task: TASK holds the task that waits, and RELATED_TASK or RELATED_MILESTONE
 * holds what it waits on. Task.addRule sets the owner before adding the rule to its set. Task
 * reads the related task first and uses the milestone only when the task is null, both to decide
 * whether to start and to move its start after their ends.
 */
package com.jalvolio.model.pm;

import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;
import com.jalvolio.or.Persistent;

/**
 * A start rule of a task: the task starts once the related task or milestone is complete.
 */
public class TaskRule
    extends Persistent
{
    public static final BusinessObjectDefinition<?> DEFINITION = MetadataManager.getInstance().getType(TaskRule.class.getName());

    public static final Attribute TASK = DEFINITION.getAttribute("task");
    public static final Attribute RELATED_TASK = DEFINITION.getAttribute("relatedTask");
    public static final Attribute RELATED_MILESTONE = DEFINITION.getAttribute("relatedMilestone");

    public Task getTask()
    {
        return (Task)getValue(TASK, false);
    }

    public void setTask(Task task)
    {
        setValue(TASK, task, false);
    }

    public Task getRelatedTask()
    {
        return (Task)getValue(RELATED_TASK, false);
    }

    public void setRelatedTask(Task relatedTask)
    {
        setValue(RELATED_TASK, relatedTask, false);
    }

    /**
     * Task consults this only when getRelatedTask returns null.
     */
    public Milestone getRelatedMilestone()
    {
        return (Milestone)getValue(RELATED_MILESTONE, false);
    }

    public void setRelatedMilestone(Milestone relatedMilestone)
    {
        setValue(RELATED_MILESTONE, relatedMilestone, false);
    }
}
