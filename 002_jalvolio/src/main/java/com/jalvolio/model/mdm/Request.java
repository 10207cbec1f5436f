/*
 * Links a request to its project through the project attribute of the class's definition.
 */
package com.jalvolio.model.mdm;

import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;
import com.jalvolio.model.pm.Project;
import com.jalvolio.or.Persistent;

/**
 * A sourcing request, handled by a project.
 */
public class Request
    extends Persistent
{
    public static final BusinessObjectDefinition<?> DEFINITION = MetadataManager.getInstance().getType(Request.class.getName());

    /**
     * getAttribute gives null if the class has no getter and setter pair named project; the pair
     * below supplies it.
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
