/*
 * Keeps an issue's name, project and program as attributes of the class's definition; the program
 * is set apart from the project, and toDisplay shows the name.
 */
package com.jalvolio.model.pm;

import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;
import com.jalvolio.or.Persistent;

/**
 * An issue raised on a project; it is listed under the project's program too.
 */
public class Issue
    extends Persistent
{
    /**
     * Declared before NAME, PROJECT and PROGRAM, which read it while static fields initialise in
     * text order.
     */
    public static final BusinessObjectDefinition<?> DEFINITION = MetadataManager.getInstance().getType(Issue.class.getName());

    public static final Attribute NAME = DEFINITION.getAttribute("name");
    public static final Attribute PROJECT = DEFINITION.getAttribute("project");
    /**
     * Resolved from the getProgram and setProgram pair below, like the other two attributes.
     */
    public static final Attribute PROGRAM = DEFINITION.getAttribute("program");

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

    public Program getProgram()
    {
        return (Program)getValue(PROGRAM, false);
    }

    public void setProgram(Program program)
    {
        setValue(PROGRAM, program, false);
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
