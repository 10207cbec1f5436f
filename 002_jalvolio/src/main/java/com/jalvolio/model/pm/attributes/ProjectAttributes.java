/*
 * Maps each reference and collection of a project to an attributes object for the type it leads
 * to, for building query paths. Every method returns a new instance and the class holds no fields,
 * so calls share no state and can be made in any order. Several methods share a target type: owner
 * and createdBy lead to user attributes, issues and projectIssues to issue attributes, milestones
 * and nextMilestone to milestone attributes, objectives and strategicObjective to objective
 * attributes, and tasks and nextTask to task attributes.
 */
package com.jalvolio.model.pm.attributes;

import com.jalvolio.model.attributes.ApplicationAccountAttributes;
import com.jalvolio.model.mdm.attributes.ApplicationUserAttributes;
import com.jalvolio.model.mdm.attributes.CategoryAttributes;
import com.jalvolio.model.mdm.attributes.CurrencyAttributes;
import com.jalvolio.model.mdm.attributes.RegionAttributes;
import com.jalvolio.model.mdm.attributes.RequestAttributes;
import com.jalvolio.model.org.attributes.OrganizationAttributes;

/**
 * The query path to the attributes of a project and of the objects it refers to.
 */
public class ProjectAttributes
{
    public ApplicationAccountAttributes ownerAccount()
    {
        return new ApplicationAccountAttributes();
    }

    public ApplicationUserAttributes createdBy()
    {
        return new ApplicationUserAttributes();
    }

    /**
     * Same return type as createdBy; only the method name tells the two paths apart.
     */
    public ApplicationUserAttributes owner()
    {
        return new ApplicationUserAttributes();
    }

    public CategoryAttributes category()
    {
        return new CategoryAttributes();
    }

    /**
     * ContractAttributes declares no members, so a path through contract goes no further;
     * IssueAttributes, MilestoneAttributes, ObjectiveAttributes, PartyAttributes and
     * ProgramAttributes are likewise empty.
     */
    public ContractAttributes contract()
    {
        return new ContractAttributes();
    }

    public CurrencyAttributes currency()
    {
        return new CurrencyAttributes();
    }

    public IssueAttributes issues()
    {
        return new IssueAttributes();
    }

    public IssueAttributes projectIssues()
    {
        return new IssueAttributes();
    }

    public MilestoneAttributes milestones()
    {
        return new MilestoneAttributes();
    }

    public MilestoneAttributes nextMilestone()
    {
        return new MilestoneAttributes();
    }

    public ObjectiveAttributes objectives()
    {
        return new ObjectiveAttributes();
    }

    public ObjectiveAttributes strategicObjective()
    {
        return new ObjectiveAttributes();
    }

    public OrganizationAttributes organization()
    {
        return new OrganizationAttributes();
    }

    public PartyAttributes parties()
    {
        return new PartyAttributes();
    }

    public ProgramAttributes program()
    {
        return new ProgramAttributes();
    }

    /**
     * ProjectRegionAttributes comes from this package, unlike the RegionAttributes from the mdm
     * package that region returns.
     */
    public ProjectRegionAttributes projectRegions()
    {
        return new ProjectRegionAttributes();
    }

    public RegionAttributes region()
    {
        return new RegionAttributes();
    }

    public RequestAttributes requests()
    {
        return new RequestAttributes();
    }

    public SavingAttributes savings()
    {
        return new SavingAttributes();
    }

    public TaskAttributes nextTask()
    {
        return new TaskAttributes();
    }

    public TaskAttributes tasks()
    {
        return new TaskAttributes();
    }
}
