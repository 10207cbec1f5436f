/*
 * Ties an objective to its project through the project attribute taken from the class's
 * definition.
 */
package com.jalvolio.model.pm;

import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;
import com.jalvolio.or.Persistent;

/**
 * An objective a project serves.
 */
public class Objective
    extends Persistent
{
    public static final BusinessObjectDefinition<?> DEFINITION = MetadataManager.getInstance().getType(Objective.class.getName());

    /**
     * Reads DEFINITION, so it must come after it; static fields initialise in text order.
     */
    public static final Attribute PROJECT = DEFINITION.getAttribute("project");

    public Project getProject()
    {
        return (Project)getValue(PROJECT, false);
    }

    public void setProject(Project project)
    {
        setValue(PROJECT, project, false);
    }
}
