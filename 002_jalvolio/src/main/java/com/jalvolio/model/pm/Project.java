package com.jalvolio.model.pm;

import com.ibm.melnenix.ssm.indexserver.EnterpriseSolrSearchServer;
import com.jalvolio.app.gateway.GatewayProperties;
import com.jalvolio.app.pm.EndDateEvaluator;
import com.jalvolio.app.pm.Status;
import com.jalvolio.app.pm.transaction.ProjectTxSynchronization;
import com.jalvolio.exception.RMException;
import com.jalvolio.exception.RMRuntimeException;
import com.jalvolio.i18n.Message;
import com.jalvolio.i18n.MessagePGM;
import com.jalvolio.inbox.NotificationManager;
import com.jalvolio.log.Logger;
import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;
import com.jalvolio.model.ApplicationAccount;
import com.jalvolio.model.FieldTracking;
import com.jalvolio.model.attributes.ApplicationAccountAttributes;
import com.jalvolio.model.mdm.ApplicationUser;
import com.jalvolio.model.mdm.Category;
import com.jalvolio.model.mdm.Currency;
import com.jalvolio.model.mdm.Region;
import com.jalvolio.model.mdm.Request;
import com.jalvolio.model.mdm.attributes.ApplicationUserAttributes;
import com.jalvolio.model.mdm.attributes.CategoryAttributes;
import com.jalvolio.model.mdm.attributes.CurrencyAttributes;
import com.jalvolio.model.mdm.attributes.RegionAttributes;
import com.jalvolio.model.mdm.attributes.RequestAttributes;
import com.jalvolio.model.org.Organization;
import com.jalvolio.model.org.attributes.OrganizationAttributes;
import com.jalvolio.model.pm.attributes.ContractAttributes;
import com.jalvolio.model.pm.attributes.IssueAttributes;
import com.jalvolio.model.pm.attributes.MilestoneAttributes;
import com.jalvolio.model.pm.attributes.ObjectiveAttributes;
import com.jalvolio.model.pm.attributes.PartyAttributes;
import com.jalvolio.model.pm.attributes.ProgramAttributes;
import com.jalvolio.model.pm.attributes.ProjectAttributes;
import com.jalvolio.model.pm.attributes.ProjectRegionAttributes;
import com.jalvolio.model.pm.attributes.SavingAttributes;
import com.jalvolio.model.pm.attributes.TaskAttributes;
import com.jalvolio.or.AttributeOperator;
import com.jalvolio.or.AttributeQuery;
import com.jalvolio.or.CloneSetting;
import com.jalvolio.or.ExchangeRateCache;
import com.jalvolio.or.NoSuchObjectException;
import com.jalvolio.or.ObjectQuery;
import com.jalvolio.or.PersistenceCurrencyException;
import com.jalvolio.or.PersistenceException;
import com.jalvolio.or.PersistenceService;
import com.jalvolio.or.Persistent;
import com.jalvolio.or.expression.Expression;
import com.jalvolio.ui.app.Application;
import com.jalvolio.ui.form.FormUtil;
import com.jalvolio.ui.table.TableUtil;
import com.jalvolio.util.DateUtil;
import com.jalvolio.util.ObjectUtil;
import com.jalvolio.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

/**
 * A unit of work that adds value to your organization.
 */
public class Project 
	extends Persistent
{
	/**
	 * The logger for this class.
	 */
	private static final Logger s_log = Logger.getLogger(Project.class.getName());
	
	/**
	 * Boolean.FALSE is the marker for "no program change pending", because null is a real earlier
	 * value (the project had no program). setProgram stores the earlier program here, and
	 * updateRelatedData consumes it and puts the marker back.
	 */
	private Object _lastProgram = Boolean.FALSE;

	/**
	 * Number of lock slots that project ids are hashed into in updateAll.
	 */
	private static final int LOCK_ARRAY_SIZE = 257;
	
	/**
	 * Array of objects used for synchronizing our saves across transactions.
	 */
	private static Object[] locks = new Object[LOCK_ARRAY_SIZE];
	
	/**
	 * All slots are filled once at class load, so a lock is never null and its identity never
	 * changes.
	 */
	static
	{
		// Create our fixed-size lock array.
		for (int i=0; i<LOCK_ARRAY_SIZE; ++i)
		{
			locks[i] = new Object();
		}
	}
		
	public static final BusinessObjectDefinition<Project> DEFINITION = 
		(BusinessObjectDefinition<Project>)MetadataManager.getInstance().getType(Project.class.getName());

	private static final ProjectAttributes ATTRIBUTES = new ProjectAttributes();
	
    public static final Attribute ID = DEFINITION.getAttribute("id");
    public static final Attribute APPROX_EXT_EXPENDITURE = DEFINITION.getAttribute("approxExtExpenditure");
    public static final Attribute CONTRACT = DEFINITION.getAttribute("contract");
    public static final Attribute CREATED_BY = DEFINITION.getAttribute("createdBy");
    public static final Attribute CREATION_DATE = DEFINITION.getAttribute("creationDate");
    public static final Attribute CURRENCY = DEFINITION.getAttribute("currency");
    public static final Attribute ISSUES = DEFINITION.getAttribute("issues");
    public static final Attribute MILESTONES = DEFINITION.getAttribute("milestones");
    public static final Attribute MODIFICATION_DATE = DEFINITION.getAttribute("modificationDate");
    public static final Attribute NAME = DEFINITION.getAttribute("name");
    public static final Attribute NEXT_MILESTONE = DEFINITION.getAttribute("nextMilestone");
    public static final Attribute NEXT_TASK = DEFINITION.getAttribute("nextTask");
    public static final Attribute OBJECTIVES = DEFINITION.getAttribute("objectives");
    public static final Attribute OWNER_ACCOUNT = DEFINITION.getAttribute("ownerAccount");
    public static final Attribute PARTIES = DEFINITION.getAttribute("parties");
    public static final Attribute PRIORITY = DEFINITION.getAttribute("priority");
    public static final Attribute PROGRAM = DEFINITION.getAttribute("program");
    public static final Attribute PROJECT_ISSUES = DEFINITION.getAttribute("projectIssues");
    public static final Attribute PROJECT_REGIONS = DEFINITION.getAttribute("projectRegions");
    public static final Attribute PROJECTED_SAVINGS = DEFINITION.getAttribute("projectedSavings");
    public static final Attribute RECORD_STATE = DEFINITION.getAttribute("recordState");
    public static final Attribute SAVINGS = DEFINITION.getAttribute("savings");
    public static final Attribute SOURCING_DRIVER = DEFINITION.getAttribute("sourcingDriver");
    public static final Attribute STATUS = DEFINITION.getAttribute("status");
    public static final Attribute TASKS = DEFINITION.getAttribute("tasks");
    public static final Attribute TYPE = DEFINITION.getAttribute("type");
    public static final Attribute REQUESTS = DEFINITION.getAttribute("requests");
    public static final Attribute BUSINESS_UNIT_NAMES = DEFINITION.getAttribute("businessUnitNames");
    public static final Attribute CATEGORY = DEFINITION.getAttribute("category");
    public static final Attribute DESCRIPTION = DEFINITION.getAttribute("description");
    public static final Attribute OWNER_NAMES = DEFINITION.getAttribute("ownerNames");
    public static final Attribute PROJECT_VALUE = DEFINITION.getAttribute("projectValue");
    public static final Attribute STRATEGIC_OBJECTIVE = DEFINITION.getAttribute("strategicObjective");
    public static final Attribute OWNER = DEFINITION.getAttribute("owner");
    public static final Attribute SCHEDULED_END_DATE = DEFINITION.getAttribute("scheduledEndDate");
    public static final Attribute START_DATE = DEFINITION.getAttribute("startDate");
    public static final Attribute PROJECTED_END_DATE = DEFINITION.getAttribute("projectedEndDate");
    public static final Attribute APPROVED_SAVINGS = DEFINITION.getAttribute("approvedSavings");
    public static final Attribute APPROVED_SPEND = DEFINITION.getAttribute("approvedSpend");
    public static final Attribute RECORDED_SAVINGS = DEFINITION.getAttribute("recordedSavings");
    public static final Attribute RECORDED_SPEND = DEFINITION.getAttribute("recordedSpend");
    public static final Attribute ORGANIZATION = DEFINITION.getAttribute("organization");
    public static final Attribute REGION = DEFINITION.getAttribute("region");
    public static final Attribute AS_TEMPLATE = DEFINITION.getAttribute("asTemplate");
    public static final Attribute SYSTEM_TRIGGERED_WORKFLOW = DEFINITION.getAttribute("systemTriggeredWorkflow");

	/**
	 * Returns an AttributeQuery expression for counting the number of objects in a table.
	 * @return A Query Object.
	 */
	public static AttributeQuery selectCount()
	{
		// A null attribute counts whole rows.
		return new AttributeQuery(DEFINITION, null, AttributeOperator.COUNT);
	}
	
	/**
	 * Returns an AttributeQuery expression for counting the number of a certain attribute in a table.
	 * @param attribute The attribute to be counted.
	 * @return A Query Object.
	 */
	public static AttributeQuery selectCount(Attribute attribute)
	{
		return new AttributeQuery(DEFINITION, attribute, AttributeOperator.COUNT);
	}

	protected Project()
	{
		super();
	}

	private Long _id;

	public Long getId()
	{
		return _id;
	}
	
	public void setId(Long id)
	{
		_id = id;
	}
	
	public Double getApproxExtExpenditure()
	{
		return (Double)getValue(APPROX_EXT_EXPENDITURE, false);
	}
	
	public void setApproxExtExpenditure(Double approxExtExpenditure)
	{
		setValue(APPROX_EXT_EXPENDITURE, approxExtExpenditure, false);
	}

	public Contract getContract()
	{
		return (Contract)getValue(CONTRACT, false);
	}
	
	public void setContract(Contract contract)
	{
		setValue(CONTRACT, contract, false);
	}

	public ApplicationUser getCreatedBy()
	{
		return (ApplicationUser)getValue(CREATED_BY, false);
	}
	
	public void setCreatedBy(ApplicationUser createdBy)
	{
		setValue(CREATED_BY, createdBy, false);
	}

	public Date getCreationDate()
	{
		return (Date)getValue(CREATION_DATE, false);
	}
	
	public void setCreationDate(Date creationDate)
	{
		setValue(CREATION_DATE, creationDate, false);
	}

	public Currency getCurrency()
	{
		return (Currency)getValue(CURRENCY, false);
	}
	
	public void setCurrency(com.jalvolio.model.Currency currency)
	{
		// An unchanged currency returns early, so the sums are not recomputed. A new currency
		// reconverts every saving.
		if (ObjectUtil.equals(currency, getCurrency()))
		{
			return;
		}
		setValue(CURRENCY, currency, false);
		updateSavingsSums();
	}

	public int getIssueCount()
	{
		return getIssues().size();
	}

	public void addIssue(Issue issue)
	{
		// The back reference is set even when the issue is already in the set.
		issue.setProject(this);
		if (!getIssues().contains(issue))
		{
			getIssues().add(issue);
		}
	}

	public void removeIssue(Issue issue)
	{
		getIssues().remove(issue);
	}

	public void removeAllIssues() 
	{
		getIssues().clear();
	}

	public Set<Issue> getIssues()
	{
		return (Set<Issue>)getValue(ISSUES, false);
	}
	
	protected void setIssues(Set<Issue> issues)
	{
		setValue(ISSUES, issues, false);
	}

	public int getMilestoneCount()
	{
		return getMilestones().size();
	}

    public int getUndeletedMilestoneCount()
	{
		return getUndeletedMilestones().size();
	}
	
	public void addMilestone(Milestone milestone)
	{
		milestone.setProject(this);
		if (!getMilestones().contains(milestone))
		{
			getMilestones().add(milestone);
		}
	}

	public void removeMilestone(Milestone milestone)
	{
		getMilestones().remove(milestone);
	}

	public void removeAllMilestones() 
	{
		getMilestones().clear();
	}

	public Set<Milestone> getMilestones()
	{
		return (Set<Milestone>)getValue(MILESTONES, false);
	}

    public Set<Milestone> getUndeletedMilestones()
    {
        Set<Milestone> undeletedMilestones = new HashSet<Milestone>();
        for (Milestone milestone : getMilestones())
        {
            if (!milestone.isLogicallyDeleted())
            {
                undeletedMilestones.add(milestone);
            }
        }
        return undeletedMilestones;
    }
	
	protected void setMilestones(Set<Milestone> milestones)
	{
		setValue(MILESTONES, milestones, false);
	}

    public Date getModificationDate()
	{
		return (Date)getValue(MODIFICATION_DATE, false);
	}
	
	public void setModificationDate(Date modificationDate)
	{
		setValue(MODIFICATION_DATE, modificationDate, false);
	}

	public String getName()
	{
		return (String)getValue(NAME, false);
	}
	
	public void setName(String name)
	{
		setValue(NAME, name, false);
	}

	public Milestone getNextMilestone()
	{
		return (Milestone)getValue(NEXT_MILESTONE, false);
	}
	
	public void setNextMilestone(Milestone nextMilestone)
	{
		setValue(NEXT_MILESTONE, nextMilestone, false);
	}

	public Task getNextTask()
	{
		return (Task)getValue(NEXT_TASK, false);
	}
	
	public void setNextTask(Task nextTask)
	{
		setValue(NEXT_TASK, nextTask, false);
	}

	public int getObjectiveCount()
	{
		return getObjectives().size();
	}

	public void addObjective(Objective objective)
	{
		objective.setProject(this);
		if (!getObjectives().contains(objective))
		{
			getObjectives().add(objective);
		}
	}

	public void removeObjective(Objective objective)
	{
		getObjectives().remove(objective);
	}

	public void removeAllObjectives() 
	{
		getObjectives().clear();
	}

	public Set<Objective> getObjectives()
	{
		return (Set<Objective>)getValue(OBJECTIVES, false);
	}
	
	protected void setObjectives(Set<Objective> objectives)
	{
		setValue(OBJECTIVES, objectives, false);
	}

	public ApplicationAccount getOwnerAccount()
	{
		return (ApplicationAccount)getValue(OWNER_ACCOUNT, false);
	}
	
	public void setOwnerAccount(ApplicationAccount ownerAccount)
	{
		setValue(OWNER_ACCOUNT, ownerAccount, false);
	}

	public int getPartyCount()
	{
		return getParties().size();
	}

	public void addParty(Party party)
	{
		party.setProject(this);
		if (!getParties().contains(party))
		{
			getParties().add(party);
		}
	}

	public void removeParty(Party party)
	{
		getParties().remove(party);
	}

	public void removeAllParties() 
	{
		getParties().clear();
	}

	public Set<Party> getParties()
	{
		return (Set<Party>)getValue(PARTIES, false);
	}
	
	protected void setParties(Set<Party> parties)
	{
		setValue(PARTIES, parties, false);
	}

	public Integer getPriority()
	{
		return (Integer)getValue(PRIORITY, false);
	}
	
	public void setPriority(Integer priority)
	{
		setValue(PRIORITY, priority, false);
	}

	public Program getProgram()
	{
		return (Program)getValue(PROGRAM, false);
	}
	
	public void setProgram(Program newProgram)
	{
	    if (ObjectUtil.equals(newProgram, getProgram()))
	    {
	        return;
	    }
	    
	    Program oldProgram = getProgram();
		setValue(PROGRAM, newProgram, false);
		// Only the first change since the last save is recorded. After A to B to C, this still
		// holds A, so the save refreshes both A (the one left) and C (the current one), and B is
		// never touched.
		if (Boolean.FALSE.equals(_lastProgram))
		{
		    _lastProgram = oldProgram;
		}
	}

	public int getProjectIssueCount()
	{
		return getProjectIssues().size();
	}

	public void addProjectIssue(Issue projectIssue)
	{		
		// Unlike addIssue, this does not set the issue's project.
		if (!getProjectIssues().contains(projectIssue))
		{
			getProjectIssues().add(projectIssue);
		}
	}

	public void removeProjectIssue(Issue projectIssue)
	{
		getProjectIssues().remove(projectIssue);
	}

	public void removeAllProjectIssues() 
	{
		getProjectIssues().clear();
	}

	public Set<Issue> getProjectIssues()
	{
		return (Set<Issue>)getValue(PROJECT_ISSUES, false);
	}
	
	protected void setProjectIssues(Set<Issue> projectIssues)
	{
		setValue(PROJECT_ISSUES, projectIssues, false);
	}

	public int getProjectRegionCount()
	{
		return getProjectRegions().size();
	}

	public void addProjectRegion(ProjectRegion projectRegion)
	{
		projectRegion.setProject(this);
		if (!getProjectRegions().contains(projectRegion))
		{
			getProjectRegions().add(projectRegion);
		}
	}

	public void removeProjectRegion(ProjectRegion projectRegion)
	{
		getProjectRegions().remove(projectRegion);
	}

	public void removeAllProjectRegions() 
	{
		getProjectRegions().clear();
	}

	public Set<ProjectRegion> getProjectRegions()
	{
		return (Set<ProjectRegion>)getValue(PROJECT_REGIONS, false);
	}
	
	protected void setProjectRegions(Set<ProjectRegion> projectRegions)
	{
		setValue(PROJECT_REGIONS, projectRegions, false);
	}

	public Double getProjectedSavings()
	{
		return (Double)getValue(PROJECTED_SAVINGS, false);
	}
	
	public void setProjectedSavings(Double projectedSavings)
	{
		setValue(PROJECTED_SAVINGS, projectedSavings, false);
	}

	public Integer getRecordState()
	{
		return (Integer)getValue(RECORD_STATE, false);
	}
	
	public void setRecordState(Integer recordState)
	{
		setValue(RECORD_STATE, recordState, false);
	}

	public int getSavingCount()
	{
		return getSavings().size();
	}

	public void addSaving(Saving saving)
	{
		saving.setProject(this);
		if (!getSavings().contains(saving))
		{
			getSavings().add(saving);
		}
	}

	public void removeSaving(Saving saving)
	{
		getSavings().remove(saving);
	}

	public void removeAllSavings() 
	{
		getSavings().clear();
	}

	public Set<Saving> getSavings()
	{
		return (Set<Saving>)getValue(SAVINGS, false);
	}
	
	protected void setSavings(Set<Saving> savings)
	{
		setValue(SAVINGS, savings, false);
	}

	public String getSourcingDriver()
	{
		return (String)getValue(SOURCING_DRIVER, false);
	}
	
	public void setSourcingDriver(String sourcingDriver)
	{
		setValue(SOURCING_DRIVER, sourcingDriver, false);
	}

	public String getStatus()
	{
		return (String)getValue(STATUS, false);
	}
	
	public void setStatus(String status)
	{
	    // Equal statuses return early, so reapplying the current status changes nothing.
	    if (ObjectUtil.equals(status, getStatus()))
	    {
	        return;
	    }
		setValue(STATUS, status, false);
	}

	public int getTaskCount()
	{
		return getTasks().size();
	}

	public int getUndeletedTaskCount()
	{
		return getUndeletedTasks().size();
	}
	
	public void addTask(Task task)
	{
		task.setProject(this);
		if (!getTasks().contains(task))
		{
			getTasks().add(task);
		}
	}

	public void removeTask(Task task)
	{
		getTasks().remove(task);
	}

	public void removeAllTasks() 
	{
		getTasks().clear();
	}

	public Set<Task> getTasks()
	{
		return (Set<Task>)getValue(TASKS, false);
	}

    public Set<Task> getUndeletedTasks()
    {
        Set<Task> undeletedTasks = new HashSet<Task>();
        for (Task task : getTasks())
        {
            if (!task.isLogicallyDeleted())
            {
                undeletedTasks.add(task);
            }
        }
        return undeletedTasks;
    }
    
    /**
     * Returns all of the (undeleted) tasks belonging to the project, sorted
     * in chronological order (by their scheduled start dates).  The returned
     * list is a new copy.
     * 
     * @return Tasks in scheduled start date order
     */
    public List<Task> getTasksInChronologicalOrder()
    {
        // The list is a copy, so sorting it leaves the project's task set unchanged.
        List<Task> tasks = new ArrayList<Task>(getUndeletedTasks());
        Collections.sort(tasks, new ScheduledStartDateComparator());
        
        return tasks;
    }
    
    private static final class ScheduledStartDateComparator
        implements Comparator<Task>
    {
        @Override
        public int compare(Task first, Task second)
        {
            // Null tasks, and tasks with no scheduled start date, compare equal to every other
            // task, so their place in the sorted list is not defined.
            if ((first == null) || (second == null))
            {
                return 0;
            }

            Date firstDate = first.getScheduledStartDate();
            Date secondDate = second.getScheduledStartDate();
            
            if ((firstDate == null) || (secondDate == null))
            {
                return 0;
            }
            
            return firstDate.compareTo(secondDate);
        }
    }
	
	protected void setTasks(Set<Task> tasks)
	{
		setValue(TASKS, tasks, false);
	}

	public String getType()
	{
		return (String)getValue(TYPE, false);
	}
	
	public void setType(String type)
	{
		setValue(TYPE, type, false);
	}

	public static ContractAttributes contract()
	{
		return ATTRIBUTES.contract();
	}
	
	public static ApplicationUserAttributes createdBy()
	{
		return ATTRIBUTES.createdBy();
	}
	
	public static CurrencyAttributes currency()
	{
		return ATTRIBUTES.currency();
	}
	
	public static IssueAttributes issues()
	{
		return ATTRIBUTES.issues();
	}
	
	public static MilestoneAttributes milestones()
	{
		return ATTRIBUTES.milestones();
	}
	
	public static MilestoneAttributes nextMilestone()
	{
		return ATTRIBUTES.nextMilestone();
	}
	
	public static TaskAttributes nextTask()
	{
		return ATTRIBUTES.nextTask();
	}
	
	public static ObjectiveAttributes objectives()
	{
		return ATTRIBUTES.objectives();
	}
	
	public static ApplicationAccountAttributes ownerAccount()
	{
		return ATTRIBUTES.ownerAccount();
	}
	
	public static PartyAttributes parties()
	{
		return ATTRIBUTES.parties();
	}
	
	public static ProgramAttributes program()
	{
		return ATTRIBUTES.program();
	}
	
	public static IssueAttributes projectIssues()
	{
		return ATTRIBUTES.projectIssues();
	}
	
	public static ProjectRegionAttributes projectRegions()
	{
		return ATTRIBUTES.projectRegions();
	}
	
	public static SavingAttributes savings()
	{
		return ATTRIBUTES.savings();
	}
	
	public static TaskAttributes tasks()
	{
		return ATTRIBUTES.tasks();
	}
	
	/**
	 * Returns an ObjectQuery expression for fetching Project
	 * objects.
	 * @return A Query Object.
	 */
	public static ObjectQuery<Project> select()
	{
		return new ObjectQuery<Project>(DEFINITION);
	}
	
	/**
	 * Returns an AttributeQuery expression for fetching Project
	 * attributes.
	 * @param attribute Attribute to query for.
	 * @return A Query Object.
	 */
	public static AttributeQuery select(Attribute attribute)
	{
		return new AttributeQuery(DEFINITION, attribute);
	}

	/**
	 * Queries the database for an instance of the specified object having the supplied key. 
	 * @param key Object identifier.
	 * @return Persistent object of type Project.
	 * @throws NoSuchObjectException Thrown if no object matching this key is found.
	 */
	public static Project findByKey(Long key) throws NoSuchObjectException
	{
        ObjectQuery<Project> request = new ObjectQuery<Project>(DEFINITION);
        Expression expression = ID.isEqualTo(key);
        // Logically deleted projects can also be found by key.
        request.setShowLogicalDeletes(true);
        List<Project> objects = request.where(expression).execute();
        
        if (objects.size() == 0)
        {
        	throw new NoSuchObjectException(Project.class, "[" + key + "]");
        }
        // Two rows with one id is treated as a data error, not as a lookup result.
        if (objects.size() > 1)
        {
        	throw new RuntimeException("More than one com.jalvolio.model.pm.Project found with key [" + key + "]!");
        }
        return objects.get(0);
	}
	
    /**
     * Compares this object against the specified object for identity.
     * @param obj The object to compare against for identity.
     * @return <i>true</i> if this object is the same as the obj argument, otherwise, <i>false</i>.
     */
    @Override
    public boolean equals(Object obj)
    {
        return super.equals(obj);
    }

    /**
     * Returns a hash code value for the object.
     * @return A hash code for this object.
     */
    @Override
    public int hashCode()
    {
        return super.hashCode();
    }
    
    /* (non-Javadoc)
     * @see com.jalvolio.or.Persistent#toDisplay()
     */
    @Override
    public String toDisplay()
    {
        return getName();
    }
    public int getRequestCount()
{
	return getRequests().size();
}

	public void addRequest(Request request)
	{
		request.setProject(this);
		if (!getRequests().contains(request))
		{
			getRequests().add(request);
		}
	}

	public void removeRequest(Request request)
	{
		getRequests().remove(request);
	}

	public void removeAllRequests() 
	{
		getRequests().clear();
	}

@SuppressWarnings("unchecked")
	public Set<Request> getRequests()
	{
		return (Set<Request>)getValue(REQUESTS, false);
	}
	
	protected void setRequests(Set<Request> requests)
	{
		setValue(REQUESTS, requests, false);
	}

	public static RequestAttributes requests()
	{
		return ATTRIBUTES.requests();
	}

	public String getBusinessUnitNames()
	{
		return (String)getValue(BUSINESS_UNIT_NAMES, false);
	}
	
	public void setBusinessUnitNames(String businessUnitNames)
	{
		setValue(BUSINESS_UNIT_NAMES, businessUnitNames, false);
	}
	public Category getCategory()
	{
		return (Category)getValue(CATEGORY, false);
	}
	
	public void setCategory(Category category)
	{
		setValue(CATEGORY, category, false);
	}
	public String getDescription()
	{
		return (String)getValue(DESCRIPTION, false);
	}
	
	public void setDescription(String description)
	{
		setValue(DESCRIPTION, description, false);
	}
	public String getOwnerNames()
	{
		return (String)getValue(OWNER_NAMES, false);
	}
	
	public void setOwnerNames(String ownerNames)
	{
		setValue(OWNER_NAMES, ownerNames, false);
	}
	public Double getProjectValue()
	{
		return (Double)getValue(PROJECT_VALUE, false);
	}
	
	public void setProjectValue(Double projectValue)
	{
		setValue(PROJECT_VALUE, projectValue, false);
	}
	public Objective getStrategicObjective()
	{
		return (Objective)getValue(STRATEGIC_OBJECTIVE, false);
	}
	
	public void setStrategicObjective(Objective strategicObjective)
	{
		setValue(STRATEGIC_OBJECTIVE, strategicObjective, false);
	}
	
	public static CategoryAttributes category()
	{
		return ATTRIBUTES.category();
	}
	
	public static ObjectiveAttributes strategicObjective()
	{
		return ATTRIBUTES.strategicObjective();
	}
	
	/**
	 * Sets the currency from the program, the user's preference, the attribute
	 * default or the system currency, whichever is found first.
	 */
	public void setDefaultCurrency()
	{
		// The first non-null source wins: the program's currency, then the current user's
		// preference, then the currency attribute, then the system currency.
		com.jalvolio.model.Currency currency = null;
		
		Program program = this.getProgram();
		if (program != null)
		{
			currency = program.getCurrency();
		}
		
		// Without a running application or user, the user preference is skipped.
		if ((currency == null) && (Application.getInstance() != null))
		{
			ApplicationUser actor = (ApplicationUser)Application.getInstance().getApplicationUser();
			if (actor != null)
			{
				currency = actor.getCurrencyPreference();
			}
		}
		
		if (currency == null)
		{
			currency = (com.jalvolio.model.Currency)this.getValue(CURRENCY);
		}
		if (currency == null)
		{
			currency = com.jalvolio.model.Currency.getInstance();
		}
		this.setCurrency(currency);
	}

    public ApplicationUser getOwner()
    {
        return (ApplicationUser)getValue(OWNER, false);
    }
    
    public void setOwner(ApplicationUser owner)
    {
        setValue(OWNER, owner, false);
    }
    
    public static ApplicationUserAttributes owner()
    {
        return ATTRIBUTES.owner();
    }
    
    
    /**
     * Returns the <i>system-calculated</i> scheduled end date for the project,
     * based upon the scheduled end dates for the project's tasks.
     * 
     * @return Scheduled end date.
     */
	public Date getScheduledEndDate()
	{
		return (Date)getValue(SCHEDULED_END_DATE, false);
	}
	
	/**
	 * Do not use this method to set the scheduled end date --
	 * this attribute is system-calculated, based upon the scheduled
	 * end dates for the project's tasks.
	 * 
	 * @param scheduledEndDate New scheduled end date.
	 */
	public void setScheduledEndDate(Date scheduledEndDate)
	{
	    // Equal dates return early, so setting the same value does not change the stored one.
	    if (ObjectUtil.equals(scheduledEndDate, getScheduledEndDate()))
	    {
	        return;
	    }
		setValue(SCHEDULED_END_DATE, scheduledEndDate, false);
	}
	
	
	public Date getStartDate()
	{
		return (Date)getValue(START_DATE, false);
	}
	
	/**
	 * The date is normalized before the comparison, so an input that normalizes to the stored
	 * value changes nothing.
	 */
	public void setStartDate(Date startDate)
	{
	    if (startDate != null)
	    {
	        startDate = DateUtil.normalizeDate(startDate);
	    }
	    Date currentStartDate = getStartDate();
	    if (ObjectUtil.equals(startDate, currentStartDate))
	    {
	        return;
	    }
		setValue(START_DATE, startDate, false);
	}

	/**
	 * Derives the project status from its undeleted tasks (nothing changes
	 * if there are none):
	 * Closed - any task is closed
	 * Complete - all tasks are complete
	 * Off Track / In Jeopardy - a task is active, and a delayed task with
	 *             that status ends on the project's projected end date
	 * On Track - a task is active otherwise
	 */
	public void updateStatus()
	{
	    String status = getStatus();
	    String oldProjectStatus  = status;
	    
		Set<Task> tasks = getUndeletedTasks();
		if (tasks.isEmpty())
		{
			return;
		}

		// If any tasks are Closed, the project is Closed
		if (anyTasksClosed())
		{
		    status = "Closed";
		}
		// Else if all tasks are Complete, the project is Complete
	    else if (allTasksComplete())
	    {
	        status = "Complete";
	    }
	    // Else if any tasks are active, determine if the project is on track
	    else if (anyTasksActive())
	    {
	    	boolean delayedTaskInCriticalPath = false;
	    	Date projectedEndDate = getProjectedEndDate();
	    	
	    	// Delayed tasks are only looked for when the projected end differs from the scheduled
	    	// end. Otherwise the project is On Track.
	    	if (projectedEndDate != null && !projectedEndDate.equals(getScheduledEndDate()))
	    	{
	    		/* Find a delayed task whose task chain ends on the project's
	    		 * projected end date; the project takes that task's status.
	    		 */
	    		for (Task task : tasks )
        			if (task.isInJeopardy() || task.isOffTrack())
        				if (projectedEndDate.equals(task.getProjectedTaskChainEndDate(null)))
	    				{
    						status = task.getStatus();
	    				    delayedTaskInCriticalPath = true;
	    					// Tasks come from a HashSet. If several delayed tasks end on the
	    					// projected date, which task's status the project takes is not
	    					// defined.
	    					break;
	    				}
	    	}
	    	// project is on track
	    	if (!delayedTaskInCriticalPath)
	    	    status = "On Track";
	    }

        // Closing milestones and writing the tracking record happen before the new status is set.
        // A failure there is only logged, and the status is still updated.
        try
        {
            if (status.equals("Closed") || status.equals("Complete"))
            {
                this.controlMilestoneWithoutTaskStatus(status);
            }
            createProjectFieldTracking(oldProjectStatus, status);
        }
        catch (RMException e)
        {
            s_log.error(e);
        }
        
	    setStatus(status);
	}

    /**
     * Milestones with no undeleted tasks cannot derive a status from tasks, so they follow the
     * project into Closed or Complete and get a tracking record.
     */
    private void controlMilestoneWithoutTaskStatus(String status) throws PersistenceException
    {
        Set<Milestone> milestones = this.getUndeletedMilestones();
        for (Milestone milestone : milestones)
        {
            Set<Task> tasks = milestone.getUndeletedTasks();
            String oldStatus = milestone.getStatus();
            if(tasks.isEmpty() && !oldStatus.equals(status))
            {
                milestone.setStatus(status);
                FieldTracking.createTrackingForUpdate(milestone, Milestone.STATUS, oldStatus, status).saveOrUpdate();
            }
        }
    }

    private void createProjectFieldTracking(String oldStatus, String newStatus) throws RMException
    {
        if (!oldStatus.equals(newStatus))
        {
            FieldTracking.createTrackingForUpdate(this, STATUS, oldStatus, newStatus).saveOrUpdate();
        }
    }

    private boolean allTasksComplete()
    {
        return allTasks("Complete");
    }

    private boolean anyTasksActive()
    {
        for (Task task : getUndeletedTasks())
        {
            if (task.isActive())
            {
                return true;
            }
        }
        return false;
    }

    private boolean anyTasksClosed()
    {
        for (Task task : getUndeletedTasks())
        {
            if (task.isClosed())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty task set yields false, so a project with no tasks is never Complete through this
     * check.
     */
    private boolean allTasks(String status)
    {
        Set<Task> tasks = getUndeletedTasks();
        if (tasks.isEmpty())
        {
            return false;
        }
        for (Task task : tasks)
        {
            if (!ObjectUtil.equals(task.getStatus(), status))
            {
                return false;
            }
        }
        return true;
    }

	public boolean isUnscheduled()
	{
	    return ObjectUtil.equals(getStatus(), "Unscheduled");
	}

    public boolean isScheduled()
    {
        return ObjectUtil.equals(getStatus(), "Scheduled");
    }
    
    public boolean isOnTrack()
    {
        return ObjectUtil.equals(getStatus(), "On Track");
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


    /**
     * Updates the <i>scheduled</i> end date (<tt>scheduledEndDate</tt>)
     * for the project to represent the latest end date of the component tasks.
     */
    public void updateScheduledEndDate()
    {
        EndDateEvaluator eval = new EndDateEvaluator();

        for (Task task : getUndeletedTasks())
        {
            eval.evaluate(task.getScheduledEndDate());
        }

        setScheduledEndDate(eval.getDate());
    }
    
    /**
     * Updates the <i>projected</i> end date (<tt>projectedEndDate</tt>)
     * for the project to represent the latest end date of the component tasks.
     */
    public void updateProjectedEndDate()
    {
        EndDateEvaluator eval = new EndDateEvaluator();
        
        for (Task task : getUndeletedTasks())
        {
            eval.evaluate(task.getProjectedEndDate());
        }
        
        setProjectedEndDate(eval.getDate());
    }
    

	/** 
	 * Maps original tasks to their clones.
	 */
	private final Map<Task,Task> _taskClonesByOrig = new HashMap<Task,Task>();
	
	/**
	 * Maps original milestones to their clones.
	 */
	private final Map<Milestone,Milestone> _milestoneClonesByOrig = new HashMap<Milestone,Milestone>();
	
    /**
     * Maps original parties to their clones.
     */
    private final Map<Party,Party> _partyClonesByOrig = new HashMap<Party,Party>();
	
    /**
     * The start date of the project that was used when cloning.
     */
    private transient Date _cloneFromStartDate;
    
    /**
     * Transient, so it is never saved with the project. isSystemTriggeredWorkflow returns this
     * field, not a stored attribute.
     */
    private transient boolean _isSystemTriggeredWorkflow = false;
    
    /**
     * Returns a copy of this object; milestones, tasks and parties are
     * cloned as well and re-linked to each other.
     * 
     * Some attributes are not copied to the new object by default.
     * @see #getCloneSetting(Attribute)
     */
    @Override
    public Object clone() 
    	throws CloneNotSupportedException
    {
    	// cloneCollection fills these maps during super.clone(). They are cleared first so entries
    	// from an earlier clone cannot be mixed in.
    	_taskClonesByOrig.clear();
        _milestoneClonesByOrig.clear();
        _partyClonesByOrig.clear();
    	Project clone = (Project)super.clone();
    	
    	// A clone always starts Unscheduled, whatever the template's status was.
    	clone.setStatus("Unscheduled");

    	// Reset the savings and spend sums to their defaults (or zero).
        for (Attribute attr : AttributeDefaultList)
        {
            // Each sum gets the attribute default if one is defined, otherwise Saving.ZERO, so a
            // clone never carries the template's totals.
            if (attr.getDefault()!=null)
            	clone.setValue(attr, attr.getDefault(), false);
            else
                clone.setValue(attr, Saving.ZERO);
        }

        // Projected end date is recomputed later. The template's start date is kept until the
        // first insert or update clears it.
        clone.setProjectedEndDate(null);
        clone._cloneFromStartDate = getStartDate();

    	/* Remember the template, so its attachments can be copied when
    	 * the clone is inserted.
    	 */
    	clone._cloneProjectTemplate = this;
    	
	    /* Now, re-link the various elements of the clone.  In particular,
	     * we need to map to the newly cloned tasks and/or milestones.
	     */
		for (Task orig : _taskClonesByOrig.keySet())
		{
			Task taskClone = _taskClonesByOrig.get(orig);
			
			/* Fix the rules, updating them to point to the newly
			 * cloned task (instead of the "template's" task).
			 */
			for (TaskRule ruleClone : taskClone.getRules())
			{
				if (ruleClone.isLogicallyDeleted())
				{
					continue;
				}
				
				if (ruleClone.getRelatedTask() != null)
				{
				    ruleClone.setRelatedTask(_taskClonesByOrig.get(ruleClone.getRelatedTask()));
				}
				if (ruleClone.getRelatedMilestone() != null)
				{
				    ruleClone.setRelatedMilestone(_milestoneClonesByOrig.get(ruleClone.getRelatedMilestone()));
				}
			}
			
			Party origAssignedParty = taskClone.getAssignedParty();
			if (origAssignedParty != null)
			{
				Party cloneAssignedParty = _partyClonesByOrig.get(origAssignedParty);
				taskClone.setAssignedParty(cloneAssignedParty);
			}
		}
		
		// Clearing afterwards keeps the template from holding references to the clone's children.
		_taskClonesByOrig.clear();
        _milestoneClonesByOrig.clear();
        _partyClonesByOrig.clear();
		
    	return clone;
    }

	/**
	 * Returns the rule for cloning an attribute when this object is cloned.
	 * Derived classes may override this to implement special
	 * behavior for certain attributes.
	 * @param attribute Attribute in question.
	 * @return Rule to apply for this attribute.
	 */
	@Override
	protected CloneSetting getCloneSetting(Attribute attribute)
	{
	    // These attributes stay unset on clones. Each one is either unique to a project,
	    // recomputed, or copied by hand in clone().
	    if (attribute==CONTRACT ||
	        attribute==ISSUES ||
            attribute==NAME ||
            attribute==NEXT_MILESTONE ||
            attribute==NEXT_TASK ||
            attribute==OWNER_ACCOUNT ||
            attribute==PROGRAM ||
            attribute==PROJECT_ISSUES ||
            attribute==PROJECTED_SAVINGS ||
            attribute==PROJECT_VALUE ||
            attribute==REQUESTS ||
            attribute==SAVINGS ||
            attribute==SCHEDULED_END_DATE ||
            attribute==START_DATE ||
            attribute==STATUS)
	    {
	        return CloneSetting.DONT_COPY;
	    }
	    return super.getCloneSetting(attribute);
	}
	
	/**
	 * Performs a deep clone of the collection.
	 */
	@Override
	protected void cloneCollection(Persistent clone, Attribute attr, Collection values)
		throws CloneNotSupportedException
	{
		Project projectClone = (Project)clone;
		
		if (attr==MILESTONES)
		{
			for (Milestone milestone : new ArrayList<Milestone>(getMilestones()))
			{
				if (milestone.isLogicallyDeleted())
				{
					continue;
				}
				Milestone milestoneClone = (Milestone)milestone.clone();
				projectClone.addMilestone(milestoneClone);
				_milestoneClonesByOrig.put(milestone, milestoneClone);
				
				// Tasks under a milestone are cloned by the milestone itself. They are picked up
				// from its map here and added to the project clone.
				Map<Task,Task> milestoneTaskClonesByOrig = milestone.getTaskClonesByOrig();
				for (Task task : milestoneTaskClonesByOrig.keySet())
				{
					Task taskClone = milestoneTaskClonesByOrig.get(task);
					projectClone.addTask(taskClone);
					_taskClonesByOrig.put(task, taskClone);
				}
			}
		}
		else if (attr==TASKS)
		{
			for (Task task : new ArrayList<Task>(getTasks()))
			{
				// Tasks that belong to a milestone are skipped because the MILESTONES branch
				// already cloned them. Without this they would be cloned twice.
				if (task.isLogicallyDeleted() ||
					task.getMilestone()!=null)
				{
					continue;
				}
				
				Task taskClone = (Task)task.clone();
				projectClone.addTask(taskClone);
				_taskClonesByOrig.put(task, taskClone);
			}
		}
        else if (attr==PARTIES)
        {
            for (Party party : getParties())
            {
                if (party.isLogicallyDeleted())
                {
                    continue;
                }
                
                Party partyClone = (Party)party.clone();
                projectClone.addParty(partyClone);
                _partyClonesByOrig.put(party, partyClone);
            }
        }
		else
		{
			super.cloneCollection(clone, attr, values);
		}
	}

	/**
	 * The savings and spend sums which are reset to their default
	 * (or zero) on clones.
	 */
	private static Attribute[] AttributeDefaultList = new Attribute[] { 
	  RECORDED_SAVINGS, RECORDED_SPEND, APPROVED_SAVINGS, APPROVED_SPEND
	};

	/** 
	 * The project from which the clone was created.
	 * NOTE: This attribute will only be populated on (transient) clones!
	 */
	private transient Project _cloneProjectTemplate;
	
    /**
     * Returns whether the project is in an <i>active</i>
     * or on-going phase.
     * @return <i>true</i> if the project is active, <i>false</i> otherwise.
     */
	public boolean isActive()
	{
		// Active means the status is one of the statuses Status reports as active.
		return Status.getActiveStatuses().contains(getStatus());
	}
    
    /**
     * Schedules the project appropriately - to either a "scheduled" or 
     * "on track" state, depending upon whether the start date is in the 
     * future or not.  The method thus defaults the project's start date 
     * to now, if not specified.
     * 
     * Also updates all unscheduled tasks and milestones in the project to the "scheduled" status. 
     *
     * @param comments Reason for scheduling.  Is stored in a Field Tracking record.
     * @throws RMException For an error which may be handled by the user, thrown if the project is 
     * already complete or active.
     */
    @Transactional(rollbackFor=Throwable.class)
    public void scheduleOrStart(Message comments)
        throws RMException
    {
        if (this.isComplete())
        {
            throw new RMException(MessagePGM.OBJECT_IS_ALREADY_COMPLETE.args(DEFINITION.getName()));
        }
        if (this.isActive())
        {
            throw new RMException(MessagePGM.OBJECT_HAS_ALREADY_STARTED.args(DEFINITION.getName()));
        }

    	// Batch mode is switched on and off here only if no caller already turned it on. When this
    	// runs inside updateAll, updateAll keeps ownership of batch mode and the flush.
    	boolean batchModeEnabledFlag = false;
	    if (!PersistenceService.isBatchMode())
        {
            batchModeEnabledFlag = true;
            PersistenceService.enableBatchMode();
        }
        Date now = new Date();
        Date startDate = this.getStartDate();
        String oldStatus = getStatus();
        // A missing start date is set to now, which always makes the project On Track below.
        if (startDate == null)
        {
            startDate = now;
            this.setStartDate(startDate);
        }
        // Only a start strictly after now gives Scheduled. A start equal to now or earlier gives
        // On Track.
        if (startDate.after(now))
        {
            this.setStatus("Scheduled");
        }
        else
        {
            this.setStatus("On Track");
        }
        if (!oldStatus.equals(this.getStatus()))
        {
            this.sendProjectStatusChangeNotification();
        }
        this.setModificationDate(now);
        this.saveOrUpdate();
        FieldTracking.createTrackingForUpdate(this, STATUS, oldStatus, this.getStatus(), comments).saveOrUpdate();
        
        // Only tasks that are still Unscheduled are moved to Scheduled and saved.
        for (Task task : getUndeletedTasks())
        {
            if (task.isUnscheduled())
            {
                FieldTracking.createTrackingForUpdate(task, Task.STATUS, task.getStatus(), "Scheduled", comments).saveOrUpdate();
                
                task.setStatus("Scheduled");
                task.saveOrUpdate();
            }
        }
        for (Milestone milestone : getUndeletedMilestones())
        {
            // Only milestones that are still Unscheduled are moved to Scheduled.
            if (milestone.isUnscheduled())
            {
                String oldMilestoneStatus = milestone.getStatus();
                milestone.setStatus("Scheduled");
                if (!oldMilestoneStatus.equals(milestone.getStatus()))
                {
                    FieldTracking.createTrackingForUpdate(milestone, Milestone.STATUS, oldMilestoneStatus, "Scheduled", comments).saveOrUpdate();
                    milestone.saveOrUpdate();
                }
            }
        }
        
        this.saveOrUpdate();
        // Once the project is active, tasks whose start rules are already met are started
        // immediately.
        this.startTasksThatShouldNowStart();

		if (batchModeEnabledFlag)
		{
			batchModeEnabledFlag = false;
	        PersistenceService.disableBatchMode();
	        PersistenceService.getInstance().flush();
		}
    }


    /**
     * Starts all <i>automatic</i> tasks that should be started, based on the task starts rules (if present).
     * 
     * @return Number of tasks started.
     */
    @Transactional(rollbackFor=Throwable.class)
    private int startTasksThatShouldNowStart()
        throws RMException
    {
        int numStarted = 0;
        
        for (Task task : getUndeletedTasks())
        {
            // Status is read before start() so the tracking record shows the transition.
            if (task.shouldNowStart())
            {
                /* Start task.
                 */
                String oldStatus = task.getStatus();
                task.start();
                
                // Failing to notify users is only logged. The task is still saved as started and
                // tracked.
                try
                {
                    task.notifyUsers(false);
                }
                catch (RMException e)
                {
                    s_log.error(e);
                }
                /* A runtime failure while notifying must not abort the start. */
                catch (RMRuntimeException rte)
                {
                    s_log.error(rte);
                }

                task.saveOrUpdate();

                /* Have the system change a field for record-keeping
                 * purposes.
                 */
                FieldTracking tracking = FieldTracking.createTrackingForUpdate(task, Task.STATUS, oldStatus, task.getStatus(), MessagePGM.AUTOMATICALLY_STARTED_BY_THE_TASK_MONITOR);
                tracking.saveOrUpdate();
                
                ++numStarted;
            }
        }
		
		return numStarted;
    }    

    
    /**
     * Evaluates the relevant statuses of the project's Tasks.
     * 
     * Saves each Task whose status has actually changed, and adds
     * it to a list, for future reference.
     * 
     * @param updatedTasks Collection of tasks with statuses changes.
     */
    @Transactional(rollbackFor=Throwable.class)
    private void updateTaskStatuses(List<Task> updatedTasks)
        throws RMException
    {
        // A single timestamp, so every task is judged against the same instant.
        Date now = new Date();
        
        for (Task task : getUndeletedTasks())
        {
            String oldStatus = task.getStatus();
            task.updateStatus(now);
            String newStatus = task.getStatus();
            
            if (!oldStatus.equals(newStatus))
            {
                task.saveOrUpdate();

                
                // The list may already hold the task from an earlier recursive pass.
                if (!updatedTasks.contains(task))
                {
                    updatedTasks.add(task);
                }                
            }
        }
    }

	public Date getCloneFromStartDate()
	{
		return _cloneFromStartDate;
	}

	/**
     * Called on update.  Clears the clone state and updates related data.
     * @see com.jalvolio.or.Persistent#onUpdate()
	 */
	@Override
	protected void onUpdate()
	    throws RMException
	{
		super.onUpdate();
		
		// The clone start date only applies until the first save.
		_cloneFromStartDate = null;
		
	    updateRelatedData();
	}
	
	/**
     * Refreshes open forms and tables for this project.
	 */
	@Override
	public void afterCommit() 
	{
	    super.afterCommit();
	    
        try
        {
            FormUtil.updateForms(this);
            TableUtil.updateTables(this);
        }
        catch (RMException e)
        {
            // afterCommit cannot throw checked exceptions, so form and table refresh errors are
            // rethrown unchecked.
            throw new RMRuntimeException(e);
        }
	}

    /**
     * Called on insert.  Copies the attachments of the template this project
     * was cloned from, if any, and updates related data.
     * @see com.jalvolio.or.Persistent#onInsert()
	 */
	@Override
	protected void onInsert()
	    throws RMException
	{
		super.onInsert();
		
		_cloneFromStartDate = null;

		// Runs only on the first insert of a clone. Attachments of the template, its undeleted
		// tasks and its milestones are copied.
		if (_cloneProjectTemplate != null)
		{
			try
			{
				// Copy the attachments.
				File[] attachments = _cloneProjectTemplate.getAttachmentFiles();
				// A null array from getAttachmentFiles counts as no attachments.
				int attachmentCount = ((attachments == null) ? 0 : attachments.length);
				for (int i = 0; i < attachmentCount; ++i)
				{
					attachFile(attachments[i]);
				}
					
				for (Task cloneTask : getTasks())
				{
					if (cloneTask.isLogicallyDeleted())
					{
						continue;
					}
					cloneTask.cloneAttachments();
				}
				for (Milestone cloneMilestone : getMilestones())
				{
					if (cloneMilestone.isLogicallyDeleted())
					{
						continue;
					}
					cloneMilestone.cloneAttachments();
				}
			}
			catch (Exception e)
			{
				s_log.error("Error copying attachments from: " + _cloneProjectTemplate.getName() + " to: " + getName(), e);
			}
			finally
			{
				// Cleared even on failure, so attachments are never copied twice.
				_cloneProjectTemplate = null;
			}
		}
		
        updateRelatedData();
	}
	
    /**
     * Called after deleting the object.  Used to save related object changes.
     * @see com.jalvolio.or.Persistent#onDelete()
     */
    @Override
    protected void onDelete()
        throws RMException
    {
        super.onDelete();
        
        updateRelatedData();
    }

    /**
     * Overridden in order to logically delete the children.
     * 
     * @see com.jalvolio.or.Persistent#delete()
     */
    @Override
    @Transactional(rollbackFor=Throwable.class)
    public void delete()
        throws PersistenceException
    {
        // The project is deleted first, and then each undeleted task, milestone and issue is
        // deleted in turn.
        super.delete();
        
        for (Task task : getUndeletedTasks())
        {
            task.delete();
        }
        for (Milestone milestone : getUndeletedMilestones())
        {
            milestone.delete();
        }
        for (Issue issue : this.getIssues())
        {
            if (!issue.isLogicallyDeleted())
            {
                issue.delete();
            }
        }
    }
    
    /**
     * A prompt for delete confirmation will vary depending on if this Project is a template or not.
     * Please note that the isTemplate()==true is based upon the RECORD_STATE being equal to -999.
     */
    @Override
    public Message getDeletePrompt()
    {
        if (!this.isTemplate())
            return MessagePGM.PROJECT_DELETE_PROMPT_ON_FORM;
        return MessagePGM.PROJECT_TEMPLATE_DELETE_PROMPT_ON_FORM;
    }
    
    /**
     * If a program change is pending, the earlier program is recomputed and the issues are moved
     * first. The current program is then always recomputed. An earlier program of null makes
     * updateProgram a no-op and still moves the issues.
     */
    private void updateRelatedData() throws RMException
    {
        if (!Boolean.FALSE.equals(_lastProgram))
        {
            updateProgram((Program)_lastProgram);
            moveIssues((Program)_lastProgram, getProgram());
            // Reset to the marker so the next save does not move issues or refresh the earlier
            // program again.
            _lastProgram = Boolean.FALSE;
        }
        updateProgram(getProgram());
    }
    
    /** 
	 * When the program is changed, we need to re-attach the issues to the correct program 
	 * automatically.
	 * 
	 * @throws RMException For an error which should be handled by the user.
	 */
    @Transactional(rollbackFor=Throwable.class)
	private void moveIssues(Program oldProgram, Program newProgram) throws RMException
	{	    
        for (Issue issue : this.getIssues())
        {
            if (!issue.isLogicallyDeleted())
                {
                    issue.setProgram(newProgram);
                    issue.saveOrUpdate();
                }
            FormUtil.updateRelatedTabTable(oldProgram, Program.ISSUES);
            FormUtil.updateRelatedTabTable(newProgram, Program.ISSUES);
        }
	}

    /**
	 * Updates the status and savings sums of the program.
	 * 
	 * @param program Program to update.
	 */
    @Transactional(rollbackFor=Throwable.class)
	private void updateProgram(Program program) throws RMException
	{
	    // Refreshing first makes the status comparison use stored data. The program is saved only
	    // when its sums or its status actually changed.
	    if (program != null)
        {
	    	// Ensure we get the absolute latest data before proceeding.
	    	program.refresh();
	        String programStatus = program.getStatus();
            program.updateStatus();
            if (program.updateSavingsSums() || !ObjectUtil.equals(programStatus, program.getStatus()))
            {
                program.saveOrUpdate();
            }
        }
	}

	/**
     * Sends reminders (for the task assignee and parties) if it is 
     * time for any Scheduled tasks' to start.
	 */
    @Transactional(rollbackFor=Throwable.class)
	private void sendTaskReminders() throws RMException
	{
        Date now = new Date();
        
        for (Task task : getUndeletedTasks())
        {
            boolean scheduled = task.isScheduled();
            int numRemindersSent = task.getReminderSentCount();
            
            // At most one reminder per task. The count stops further reminders once one has been
            // sent.
            if (scheduled && (numRemindersSent == 0))
            {
                Date sendReminderDate = task.getDateToSendReminder();

                // The reminder is due only once its date has strictly passed. A task with no
                // reminder date is never reminded.
                if ((sendReminderDate != null) &&
                    sendReminderDate.before(now))
                {
                    String subject = GatewayProperties.getTaskReminderSubject();
                    String body = GatewayProperties.getTaskReminderBody();
                    
        		    subject = StringUtil.replaceParameters(subject, task, false, true);
        		    body = StringUtil.replaceParameters(body, task, false, true);

        			// Notify the assignee.
                    task.notifyAssignee(new Message(subject), new Message(body));
                    
                    // Notify active parties.
                    task.notifyParties(new Message(subject), new Message(body));
                    
                    /* Save the task, making sure to mark that another
                     * reminder was sent.
                     */
                    task.setReminderSentCount(numRemindersSent+1);
                    task.saveOrUpdate();
                }
            }
        }
	}
	
    /**
     * Returns the latest <i>projected</i> end date for the project,
     * based upon the projected end dates of the included tasks.
     */
	public Date getProjectedEndDate()
	{
		return (Date)getValue(PROJECTED_END_DATE, false);
	}
	public void setProjectedEndDate(Date projectedEndDate)
	{
		setValue(PROJECTED_END_DATE, projectedEndDate, false);
	}

    /**
     * Performs a system-calculation of the savings and spend sums (for the project),
     * in the project's currency.
     * 
     * Note that it is up to the caller to save the Project, if and when it makes
     * sense to do so.
     * 
     * @return True, if the sums have actually changed.
     */
    protected boolean updateSavingsSums()
    {
        // The stored sums are already in the project currency, hence a rate of 1.0. They are used
        // only to detect a change.
        SpendSavingsSums oldSums = new SpendSavingsSums(getApprovedSavings(), getApprovedSpend(), getRecordedSavings(), getRecordedSpend(), 1.0);
        
        com.jalvolio.model.Currency projectCurrency = this.getCurrency();
        // The project must have a currency. Every saving not in that currency is converted at
        // today's rate from this cache.
        ExchangeRateCache cache = new ExchangeRateCache(projectCurrency.getCurrencyCode());

        Date today = DateUtil.getTodayDateWithOutTime();
        SpendSavingsSums newSums = new SpendSavingsSums();
        
        for (Saving saving : getSavings())
        {
            try
            {
                // Refetch to avoid working on a stale savings object.
                saving = (Saving)saving.refetch();
            }
            catch (PersistenceException e)
            {
                throw new RMRuntimeException(e);
            }
            
            // Deleted and rejected savings, and savings whose task is logically deleted, add
            // nothing to any sum.
            if (saving.isLogicallyDeleted() || saving.isRejected() || saving.getTask().isLogicallyDeleted())
            {
                continue;
            }
            
            com.jalvolio.model.Currency savingCurrency = saving.getCurrency(); 
            
            double exchangeRate = 0.0;
            if (ObjectUtil.equals(projectCurrency, savingCurrency))
            {
                exchangeRate = 1.0;
            }
            else
            {
                try 
                {
                    exchangeRate = cache.getRate(savingCurrency.getCurrencyCode(), today);
                }
                catch (PersistenceCurrencyException e)
                {
                    // If no rate is found, the error is logged and the amount is added unconverted
                    // at 1.0.
                    s_log.error(e);
                    exchangeRate = 1.0;
                }
            }
    
            // Approved sums take only approved savings, while recorded sums take every saving that
            // was not skipped. For example, an approved saving of 100 on a baseline of 500 and an
            // unapproved one of 50 on 200, both in the project currency, give approved 100/500 and
            // recorded 150/700.
            newSums.add(new SpendSavingsSums(
                    saving.isApproved() ? saving.getProjectedSaving() : Saving.ZERO, 
                    saving.isApproved() ? saving.getBaselineSpend() : Saving.ZERO, 
                    saving.getProjectedSaving(), 
                    saving.getBaselineSpend(), 
                    exchangeRate));
        }
    
        // The public setters ignore their input, so these force setters are the only way the sums
        // change.
        forceSetApprovedSavings(newSums.getApprovedSavings());
        forceSetApprovedSpend(newSums.getApprovedSpend());
        forceSetRecordedSavings(newSums.getRecordedSavings());
        forceSetRecordedSpend(newSums.getRecordedSpend());
        
        // True only if at least one of the four sums differs from the value stored before.
        // updateProgram uses this to decide whether to save.
        return !oldSums.equals(newSums);
    }    

    /**
     * Returns the approved savings sum (in the <i>Project's</i> currency,
     * not necessarily USD!).
     * 
     * @return Approved savings sum.
     */
    public Double getApprovedSavings()
	{
		return (Double)getValue(APPROVED_SAVINGS, false);
	}

    /**
     * Ignored.
     * 
     * @param approvedSavings Ignored.
     */
    public void setApprovedSavings(Double approvedSavings)
    {
        // do nothing.
    }
    
    /**
     * Sets the system-calculated approved savings.
     * 
     * WARNING: For internal use only!
     * 
     * @param approvedSavings The new, system-calculated approved savings amt.
     */
    public void forceSetApprovedSavings(Double approvedSavings)
    {
        setValue(APPROVED_SAVINGS, approvedSavings, false);
    }

    /**
     * Returns the approved spend sum (in the <i>Project's</i> currency,
     * not necessarily USD!).
     * 
     * @return Approved spend sum.
     */
    public Double getApprovedSpend()
	{
		return (Double)getValue(APPROVED_SPEND, false);
	}

    /**
     * Ignored.
     * 
     * @param approvedSpend Ignored.
     */
    public void setApprovedSpend(Double approvedSpend)
    {
        // do nothing.
    }
    
    /**
     * Sets the system-calculated approved spend.
     * 
     * WARNING: For internal use only!
     * 
     * @param approvedSpend The new, system-calculated approved spend amt.
     */
    public void forceSetApprovedSpend(Double approvedSpend)
    {
        setValue(APPROVED_SPEND, approvedSpend, false);
    }

    /**
     * Returns the recorded savings sum (in the <i>Project's</i> currency,
     * not necessarily USD!).
     * 
     * @return Recorded savings sum.
     */
    public Double getRecordedSavings()
	{
		return (Double)getValue(RECORDED_SAVINGS, false);
	}

    /**
     * Ignored.
     * 
     * @param recordedSavings Ignored.
     */
    public void setRecordedSavings(Double recordedSavings)
    {
        // do nothing.
    }
    
    /**
     * Sets the system-calculated recorded savings.
     * 
     * WARNING: For internal use only!
     * 
     * @param recordedSavings The new, system-calculated recorded savings amt.
     */
    public void forceSetRecordedSavings(Double recordedSavings)
    {
        setValue(RECORDED_SAVINGS, recordedSavings, false);
    }

    /**
     * Returns the recorded spend sum (in the <i>Project's</i> currency,
     * not necessarily USD!).
     * 
     * @return Recorded spend sum.
     */
    public Double getRecordedSpend()
	{
		return (Double)getValue(RECORDED_SPEND, false);
	}

    /**
     * Ignored.
     * 
     * @param recordedSpend Ignored.
     */
    public void setRecordedSpend(Double recordedSpend)
    {
        // do nothing.
    }
    
    /**
     * Sets the system-calculated recorded spend.
     * 
     * WARNING: For internal use only!
     * 
     * @param recordedSpend The new, system-calculated recorded spend amt.
     */
    public void forceSetRecordedSpend(Double recordedSpend)
    {
        setValue(RECORDED_SPEND, recordedSpend, false);
    }
    
	/**
     * Returns whether the Project object is a <i>template</i> or an actual instance
     * of a project.
     * @return <i>true</i> if the Project object is only a template, <i>false</i> otherwise.
     */
	@Override
	public boolean isTemplate()
    {
        // A record state of -999 marks a template. The record state must not be null.
        return (getRecordState().equals(-999));
    }

	/**
     * Updates the status of this object and all its children as well as
     * the status of its Program.
	 */
	@Transactional(rollbackFor=Throwable.class)
	public void updateAll()
		throws RMException
	{
		updateAll(null);
	}
	
	/**
	 * Updates the status of this object and all its children as well as
	 * the status of its Program, and sends the resulting notifications.
	 * 
	 * @param txSync TransactionSynchronization to register this project with (maybe null)
	 * 
     * @throws RMException For an error which should be handled by the user.
	 */
	@Transactional(rollbackFor=Throwable.class)
	public void updateAll(ProjectTxSynchronization txSync)
		throws RMException
	{
        // Enable batching mode.
        PersistenceService.enableBatchMode();
        
		/* First, get us synchronized with the database.
		 */
		int lockIndex = Math.abs(getId().hashCode() % LOCK_ARRAY_SIZE);
		
		// Lock striping: each project id maps to one of 257 shared locks, so concurrent updateAll
		// calls on the same project run one after the other. Different projects whose ids land in
		// the same slot also wait on each other. The remainder is taken before Math.abs, so it
		// lies in -256..256 and the slot lies in 0..256. For example, a hash of 300 gives slot 43.
		// getId() must not be null here.
		synchronized (locks[lockIndex])
		{
	        for (Milestone milestone : getUndeletedMilestones())
	        {
	        	// Refetch children under the lock so the status pass works on what other
	        	// transactions have already committed.
	        	milestone.refetch();
	        }
	        for (Task task : getUndeletedTasks())
	        {
	        	task.refetch();
	        }
	        
			// Register this transaction callback (but only once, per transaction).
	        if (txSync == null)
	        {
	            txSync = new ProjectTxSynchronization(false, 1);
	        }        
	        txSync.addProject(this);
	        if (!txSync.isRegisteredWithPersistenceService())
	        {
	            PersistenceService.registerTransactionSynchronization(txSync);
	            txSync.setRegisteredWithPersistenceService(true);
	        }
	        
	        String origProjectStatus = getStatus();
	        // The original statuses are captured before anything changes. Tracking and
	        // notifications compare against them after all passes.
	        Map<Task, String> origTaskStatusesByTask = new HashMap<Task, String>();
	        Date now = new Date();
	        
	        for (Task task : getUndeletedTasks())
	        {
	        	origTaskStatusesByTask.put(task, task.getStatus());
	        }
	        
	        List<Task> updatedTasks = new ArrayList<Task>();
	        this.setModificationDate(now);
	        // Stops child saves from cascading their own related-data updates while this pass
	        // saves many of them.
	        this.setUpdateRelatedData(false);
	        
	        try
	        {
		        // A scheduled project whose start date has passed is started first, so the update
		        // below sees it as active.
		        if (this.isScheduled() && (getStartDate() != null) && getStartDate().before(now))
		        {
		            scheduleOrStart(MessagePGM.AUTOMATICALLY_STARTED_BY_THE_TASK_MONITOR);
		        }
		            
				List<Milestone> updatedMilestones = new ArrayList<Milestone>();
		        updateAll(updatedTasks, updatedMilestones);
		        // When tasks changed, sendNotifications also sends the project status mail. The
		        // else branch covers a project status change with no task change, so the mail is
		        // not sent twice.
		        if (updatedTasks.size() > 0)
		        {
		            // Create field tracking entries.
		            createFieldTrackingEntries(updatedTasks, origTaskStatusesByTask);
			            
		            sendNotifications(updatedTasks, origTaskStatusesByTask, origProjectStatus);
		        }
		        else if (!origProjectStatus.equals(getStatus()))
		        {
		            this.sendProjectStatusChangeNotification();
		        }
		        if (this.getProgram() != null)
		        {
					this.getProgram().updateStatus();
					this.getProgram().saveOrUpdate();
		        }
		        if (isActive())
		        {
		            sendTaskReminders();
		        }
	        }
            finally
            {
                // Runs even when the update throws, so batch mode is switched off and pending work
                // is flushed.
                PersistenceService.disableBatchMode();
                PersistenceService.getInstance().flush();
            }
		}
	}


	/**
	 * Updates all dates and statuses of the project, its tasks and milestones,
	 * collecting the tasks and milestones whose statuses changed.
	 * 
	 * @throws RMException For an error to be handled by the user.
	 */
	@Transactional(rollbackFor=Throwable.class)
	private void updateAll(List<Task> updatedTasks, List<Milestone> updatedMilestones)
		throws RMException
	{
        // Update the scheduled end dates of all tasks and milestones.
        updateScheduledEndDates();
        
        // Update the completed tasks and milestones projections.
        updateCompletedProjections();
        
        /* Here we loop updating auto-start task and milestone
         * schedules, until none are being affected.
         */
        int pass = 1;
        s_log.debug("Making pass #1 to update auto-start tasks & milestone schedules...");
        int numAffected = updateAutoStartTasksAndMilestoneSchedules();
        s_log.debug(numAffected + " Tasks/Milestones updated");
        // Ends only when a whole pass leaves every task and milestone date unchanged.
        while (numAffected != 0)
        {
            ++pass;
            s_log.debug("Making pass #" + pass + " to update auto-start tasks & milestone schedules...");
            numAffected = updateAutoStartTasksAndMilestoneSchedules();
            s_log.debug(numAffected + " Tasks/Milestones updated");
        }
        
        // We loop, just like the auto start tasks.
        numAffected = updateProjectedDates();
        while (numAffected != 0)
        {
            numAffected = updateProjectedDates();
        }
        
        // Task and milestone statuses are only re-evaluated while the project is active.
        if (isActive())
        {
        	updateTaskStatuses(updatedTasks);
        	updateMilestoneStatuses(updatedMilestones);
        }
		
		// Project dates and status are derived after the children are final. updateStatus reads
		// both the projected and the scheduled end date.
		updateProjectedEndDate();
		updateScheduledEndDate();
		updateStatus();
		saveOrUpdate();
		
		if (isActive())
        {
            /* Start all tasks that should now start.
             */
		    int numStarted = startTasksThatShouldNowStart();
		       
		    // Starting tasks changes their status and dates, so the whole pass is redone. The same
		    // lists collect the changes, and the contains checks keep them free of duplicates.
		    if (numStarted > 0)
		    {
                /* Re-do updating steps, with started tasks.
                 */
                updateAll(updatedTasks, updatedMilestones);
		    }		    
        }	
	}
	
	/**
	 * Updates the <i>scheduled</i> end dates for all incomplete
	 * tasks and milestones.
	 */
    @Transactional(rollbackFor=Throwable.class)
	private void updateScheduledEndDates() throws PersistenceException
	{
		for (Task task : getUndeletedTasks())
		{
			// Complete tasks and milestones keep their scheduled end dates. Each changed one is
			// saved individually.
			if (task.isComplete())
			{
				continue;
			}
			Date scheduledEndDate = task.getScheduledEndDate();
			task.updateScheduledEndDate();
			if (!ObjectUtil.equals(scheduledEndDate, task.getScheduledEndDate()))
			{
				task.saveOrUpdate();
			}
		}
		for (Milestone milestone : getUndeletedMilestones())
		{
			if (milestone.isComplete())
			{
				continue;
			}
			Date scheduledEndDate = milestone.getScheduledEndDate();
			milestone.updateScheduledEndDate();
			if (!ObjectUtil.equals(scheduledEndDate, milestone.getScheduledEndDate()))
			{
				milestone.saveOrUpdate();
			}
		}
	}
	
	/**
	 * Sets the <i>projected</i> end dates of all completed tasks and
	 * milestones to their actual end dates.
	 */
    @Transactional(rollbackFor=Throwable.class)
	private void updateCompletedProjections() throws PersistenceException
	{
		for (Task task : getUndeletedTasks())
		{
			if (!task.isComplete())
			{
				continue;
			}
			Date projectedEndDate = task.getProjectedEndDate();
			// A complete task's projection is its actual end date.
			task.setProjectedEndDate(task.getActualEndDate());
			if (!ObjectUtil.equals(projectedEndDate, task.getProjectedEndDate()))
			{
				task.saveOrUpdate();
			}
		}
		for (Milestone milestone : getUndeletedMilestones())
		{
			if (!milestone.isComplete())
			{
				continue;
			}
			Date projectedEndDate = milestone.getProjectedEndDate();
			// A complete milestone keeps its projected end date when it has no actual end date. It
			// is saved only when the new projected date is set and differs from the old one.
			if (milestone.getActualEndDate()!=null)
				milestone.setProjectedEndDate(milestone.getActualEndDate());
			if (milestone.getProjectedEndDate()!=null && (projectedEndDate == null || !projectedEndDate.equals(milestone.getProjectedEndDate())))
			{
				milestone.saveOrUpdate();
			}
		}
	}
	
    /**
     * Updates the status of all the project's milestones (and adds those with statuses
     * which have changed to the collection).
     * 
     * @param updatedMilestones Collection of milestones whose statuses were changed.
     */
    @Transactional(rollbackFor=Throwable.class)
	private void updateMilestoneStatuses(List<Milestone> updatedMilestones)
        throws RMException
	{
    	String oldStatus = "";
    	String newStatus = "";
        // Update all of them.
        for (Milestone milestone : getUndeletedMilestones())
        {
        	oldStatus = milestone.getStatus();
            milestone.updateStatus();
            newStatus = milestone.getStatus();
            if (!oldStatus.equals(newStatus))
            {
            	milestone.saveOrUpdate();
                if (!updatedMilestones.contains(milestone))
                {
                	updatedMilestones.add(milestone);
                }
            }
        }
    }

    /**
     * Updates all auto-start tasks' and all milestones' scheduled dates.
     * 
     * Note: It is up to the caller to call saveOrUpdate for the project,
     * and to sort out the results as to whether the process should be repeated
     * or not.  (Presumably if the number of tasks affected is non-zero.)
     * 
     * @return Number of tasks and milestones updated.
     * @throws PersistenceException For an error to be handled by the user.
     */
    @Transactional(rollbackFor=Throwable.class)
	private int updateAutoStartTasksAndMilestoneSchedules() throws PersistenceException
	{
        int numAffected = 0;
        
        // Chronological order lets earlier tasks settle their dates before the tasks that depend
        // on them are evaluated in the same pass.
        List<Task> tasks = getTasksInChronologicalOrder();
		for (Task task : tasks)
		{
			if (task.isLogicallyDeleted()||task.isActive()||task.isComplete()||!task.hasAutoStartRules())
			{
				continue;
			}
			
            Date scheduledStart = task.getScheduledStartDate();
			Date scheduledEnd = task.getScheduledEndDate();

			// For auto-start tasks, only the scheduled dates are recomputed here. Projected dates
			// are handled in updateProjectedDates.
			task.updateStartDateBasedOnRules(true, false);

			if (!ObjectUtil.equals(scheduledStart, task.getScheduledStartDate())
			 || !ObjectUtil.equals(scheduledEnd, task.getScheduledEndDate()))
			{
				task.saveOrUpdate();
				++numAffected;
			}
		}
		
        for (Milestone milestone : getUndeletedMilestones())
        {
            Date scheduledStart = milestone.getScheduledStartDate();
            Date scheduledEnd = milestone.getScheduledEndDate();
            
            milestone.updateScheduledStartDate();
            milestone.updateScheduledEndDate();
            
            if (!ObjectUtil.equals(scheduledStart, milestone.getScheduledStartDate())
            ||  !ObjectUtil.equals(scheduledEnd, milestone.getScheduledEndDate()))
            {
            	milestone.saveOrUpdate();
                ++numAffected;
            }            
        }
        
        return numAffected;
	}

    /**
     * Updates the projected dates of all incomplete tasks and milestones,
     * based on their rules (active tasks are projected from now).
     * 
     * Note: It is up to the caller to call saveOrUpdate for the project,
     * and to sort out the results as to whether the process should be repeated
     * or not.  (Presumably if the number of tasks affected is non-zero.)
     * 
     * @return Number (count) of tasks & milestones affected.
     * 
     * @throws PersistenceException For an error to be handled by the user.
     */
    @Transactional(rollbackFor=Throwable.class)
	private int updateProjectedDates()
	throws PersistenceException
	{
        int numAffected = 0;
        Date now = new Date();
        
		for (Task task : getUndeletedTasks())
		{
			if (task.isComplete())
			{
				continue;
			}
            
            Date projectedStart = task.getProjectedStartDate();
            Date projectedEnd = task.getProjectedEndDate();
            
            // Here only projected dates are recomputed from the rules.
            task.updateStartDateBasedOnRules(false, true);
            
            /* Readjust the projected end date based on the new start date.
             */
            Date projectFromDate = task.getProjectedStartDate();
            // An active task has already started, so its end is projected from now rather than
            // from its projected start.
            if (task.isActive())
            {
            	projectFromDate = now;
            }
            task.updateProjectedEndDate(projectFromDate);

            boolean startDateDifferent = !ObjectUtil.equals(projectedStart, task.getProjectedStartDate());
            boolean endDateDifferent = !ObjectUtil.equals(projectedEnd, task.getProjectedEndDate());
            
			if (startDateDifferent || endDateDifferent)
			{
				task.saveOrUpdate();
				++numAffected;
			}
		}
		
        for (Milestone milestone : getUndeletedMilestones())
        {
            if (milestone.isComplete())
            {
                continue;
            }

            Date projectedStart = milestone.getProjectedStartDate();
            Date projectedEnd = milestone.getProjectedEndDate();
            
            milestone.updateProjectedStartDate();
            milestone.updateProjectedEndDate();
			
            boolean startDateDifferent = !ObjectUtil.equals(projectedStart, milestone.getProjectedStartDate());
            boolean endDateDifferent = !ObjectUtil.equals(projectedEnd, milestone.getProjectedEndDate());
            
			if (startDateDifferent || endDateDifferent)
			{
				milestone.saveOrUpdate();
                ++numAffected;
			}
        }
		
		return numAffected;
	}

    private void sendNotifications(List<Task> updatedTasks, Map<Task, String> origTaskStatusesByTask,
            String origProjectStatus) throws RMException
    {
        for (Task task : updatedTasks)
        {
            // Off Track mail goes only for On Track to Off Track. In Jeopardy mail goes for On
            // Track or Off Track to In Jeopardy. Delay mail to the chain goes only when the task
            // was On Track before.
            boolean wasOnTrack = origTaskStatusesByTask.get(task).equals("On Track");
            boolean wasOffTrack = origTaskStatusesByTask.get(task).equals("Off Track");
            if (wasOnTrack && task.isOffTrack())
            {
                String subject = GatewayProperties.getTaskOffTrackSubject();
                String body = GatewayProperties.getTaskOffTrackBody();
                subject = StringUtil.replaceParameters(subject, task, false, true);
                body = StringUtil.replaceParameters(body, task, false, true);
                task.notifyAssignee(new Message(subject), new Message(body));
                task.notifyParties(new Message(subject), new Message(body));
            }
            if ((wasOnTrack || wasOffTrack) && task.isInJeopardy())
            {
                String subject = GatewayProperties.getTaskInJeopardySubject();
                String body = GatewayProperties.getTaskInJeopardyBody();
                subject = StringUtil.replaceParameters(subject, task, false, true);
                body = StringUtil.replaceParameters(body, task, false, true);
                task.notifyAssignee(new Message(subject), new Message(body));
                task.notifyParties(new Message(subject), new Message(body));
            }
            if (wasOnTrack && (task.isOffTrack() || task.isInJeopardy()))
            {
                // Warn the dependent tasks that were already reminded.
                for (Task dependentTask : task.getTaskChain())
                {
                    // Only dependent tasks that have already been sent a reminder get the delay
                    // notice.
                    if (dependentTask.getReminderSentCount().intValue() > 0)
                    {
                        String subject = GatewayProperties.getTaskDelayedSubject();
                        String body = GatewayProperties.getTaskDelayedBody();
                        subject = StringUtil.replaceParameters(subject, dependentTask, false, true);
                        body = StringUtil.replaceParameters(body, dependentTask, false, true);
                        dependentTask.notifyAssignee(new Message(subject), new Message(body));
                        dependentTask.notifyParties(new Message(subject), new Message(body));
                    }
                }
            }
        }
        // The project status mail goes at most once per update, after the task mails.
        if (!origProjectStatus.equals(getStatus()))
        {
            sendProjectStatusChangeNotification();
        }
    }

    private void sendProjectStatusChangeNotification() throws RMException
    {
        String subject = GatewayProperties.getProjectStatusChangedSubject();
        String body = GatewayProperties.getProjectStatusChangedBody();
        subject = StringUtil.replaceParameters(subject, this, false, true);
        body = StringUtil.replaceParameters(body, this, false, true);
        notifyOwner(new Message(subject), new Message(body));
        notifyParties(new Message(subject), new Message(body));
    }

    @Transactional(rollbackFor=Throwable.class)
    private static void createFieldTrackingEntries(List<Task> updatedTasks, Map<Task, String> origTaskStatusesByTask)
        throws PersistenceException
    {
        for (Task task : updatedTasks)
        {
            String oldTaskStatus = origTaskStatusesByTask.get(task);
            String newTaskStatus = task.getStatus();
            FieldTracking tracking = FieldTracking.createTrackingForUpdate(task, Task.STATUS, oldTaskStatus,
                    newTaskStatus, MessagePGM.TASK_STATUS_CHANGED_BY_THE_TASK_MONITOR);
            tracking.saveOrUpdate();
        }
    }

    public void setUpdateRelatedData(boolean updateRelatedData)
    {
        for (Milestone milestone : getUndeletedMilestones())
        {
            milestone.setUpdateRelatedData(updateRelatedData);
        }
        for (Task task : getUndeletedTasks())
        {
            task.setUpdateRelatedData(updateRelatedData);
            // Every rule is included, deleted or not, so later saves of any rule honour the flag.
            for (TaskRule rule : task.getRules())
            {
                rule.setUpdateRelatedData(updateRelatedData);
            }
        }
    }

    public boolean isClosed()
    {
        return ObjectUtil.equals(getStatus(), "Closed");
    }

    private void notifyOwner(Message subject, Message body)
    {
        if (getOwner() != null)
        {
            try
            {
                NotificationManager.getInstance()
                        .notifyUser(getOwner(), subject.getTranslatedText(), body.getTranslatedText(), "notify", this);
            }
            catch (PersistenceException e)
            {
                s_log.error(e);
            }
        }
    }

    private void notifyParties(Message subject, Message body)
    {
        for (Party party : getParties())
        {
            // The owner is skipped because notifyOwner has already mailed them. A party with a
            // notification expression is only mailed when that expression is true for this
            // project.
            if (party.getUser() != null && !ObjectUtil.equals(party.getUser(), getOwner()) && party.shouldNotify())
            {
                Expression notificationExpr = party.getNotificationExpression();
                boolean notify = true;
                if (notificationExpr != null)
                {
                    notify = notificationExpr.evaluate(this);
                }
                if (notify)
                {
                    try
                    {
                        NotificationManager.getInstance()
                                .notifyUser(party.getUser(), subject.getTranslatedText(), body.getTranslatedText(),
                                "notify", this);
                    }
                    catch (PersistenceException e)
                    {
                        s_log.error(e);
                    }
                }
            }
        }
    }

    @Override
    protected AttributeQuery createUniquenessCountQuery(BusinessObjectDefinition<? extends Persistent> definition,
            Attribute attribute, Object value, Expression pkExclusion)
    {
        AttributeQuery countQuery = super.createUniquenessCountQuery(definition, attribute, value, pkExclusion);
        // Only regular projects and templates count towards uniqueness.
        countQuery = countQuery.where(RECORD_STATE.isContainedIn(Arrays.asList(Integer.valueOf(0), Integer.valueOf(-999))));
        countQuery.setShowLogicalDeletes(true);
        return countQuery;
    }

    @Override
    protected AttributeQuery createUniquenessCountQuery(BusinessObjectDefinition<? extends Persistent> definition,
            boolean ignoreNulls, Expression pkExclusion)
    {
        AttributeQuery countQuery = super.createUniquenessCountQuery(definition, ignoreNulls, pkExclusion);
        // Only regular projects and templates count towards uniqueness.
        countQuery = countQuery.where(RECORD_STATE.isContainedIn(Arrays.asList(Integer.valueOf(0), Integer.valueOf(-999))));
        countQuery.setShowLogicalDeletes(true);
        return countQuery;
    }
	
    /**
     * Closes the project, as well as all underlying tasks & milestones.
     * 
     * @throws RMException For an error which may be handled by the user.
     */
    @Transactional(rollbackFor=Throwable.class)
    public void close()
        throws RMException
    {
        Date modificationDate = new Date();
        
        for (Milestone milestone : getUndeletedMilestones())
        {
            String oldStatus = milestone.getStatus();
            // Complete milestones stay Complete. Every other milestone becomes Closed and loses
            // its projected end date, and only those get a tracking record. Every milestone is
            // saved with the new modification date.
            if (!oldStatus.equals("Complete"))
            {
                milestone.setStatus("Closed");
                milestone.setProjectedEndDate(null);
            }
            
            milestone.setModificationDate(modificationDate);
            milestone.setUpdateRelatedData(false);
            
            milestone.saveOrUpdate();
            if (!oldStatus.equals("Complete"))
            {
            	FieldTracking.createTrackingForUpdate(milestone, Milestone.STATUS, oldStatus, "Closed").saveOrUpdate();
            }            
        }
        
        for (Task task : getUndeletedTasks())
        {
            String oldStatus = task.getStatus();
            // Same rule as for milestones: Complete tasks are not reclosed.
            if (!oldStatus.equals("Complete"))
            {
                task.setStatus("Closed");
                task.setProjectedEndDate(null);
            }
            
            task.setModificationDate(modificationDate);
            task.setUpdateRelatedData(false);

            task.saveOrUpdate();
            if (!oldStatus.equals("Complete"))
            {
            	// If the status has changed, make sure we track this!
            	FieldTracking.createTrackingForUpdate(task, Task.STATUS, oldStatus, "Closed").saveOrUpdate();
            }
        }

        String oldStatus = getStatus();
        // The project itself is not saved here. Only its tracking record is saved.
        this.setStatus("Closed");
        this.setModificationDate(modificationDate);
        FieldTracking.createTrackingForUpdate(this, STATUS, oldStatus, "Closed").saveOrUpdate();
            
    }
	
    /**
     * Returns a collection of all the active task rules for the project.
     * 
     * @return Active rules.
     */
	public Set<TaskRule> getAllActiveTaskRules()
	{
	    Set<TaskRule> rules = new HashSet<TaskRule>();
	    Set<Task> tasks = getUndeletedTasks();
	    for (Task task : tasks)
	    {
	        rules.addAll(task.getActiveRules());
	    }
	    return rules;
	}
	
    /**
     * @see com.jalvolio.or.Persistent#createIndexBuilderJob(boolean)
     */
    protected void createIndexBuilderJob(boolean delete)
    {
        // A record state of 1 is removed from the index as if it were deleted, and so are the
        // project's issues and savings.
        if (delete || getRecordState().intValue() == 1)
        {   // remove from Index on delete
        	EnterpriseSolrSearchServer.getInstance().deleteDocument(this);
            for (Issue issue : this.getIssues())
            	EnterpriseSolrSearchServer.getInstance().deleteDocument(issue);
            for (Saving saving : this.getSavings())
            	EnterpriseSolrSearchServer.getInstance().deleteDocument(saving);
        }
        else
        {   // add or update on regular object save        	
        	EnterpriseSolrSearchServer.getInstance().addOrUpdateDocument(this);
        }
    }

	public Organization getOrganization()
	{
		return (Organization)getValue(ORGANIZATION, false);
	}
	
	public void setOrganization(Organization organization)
	{
		setValue(ORGANIZATION, organization, false);
	}

	public Region getRegion()
	{
		return (Region)getValue(REGION, false);
	}
	
	public void setRegion(Region region)
	{
		setValue(REGION, region, false);
	}

	public static OrganizationAttributes organization()
	{
		return ATTRIBUTES.organization();
	}

	public static RegionAttributes region()
	{
		return ATTRIBUTES.region();
	}
	
	public void setAsTemplate(Boolean asTemplate)
	{
	    setValue(AS_TEMPLATE, asTemplate, false);
	}
	
	/**
	 * Comes from the record state, not from the value setAsTemplate stores.
	 */
	public Boolean isAsTemplate()
	{
	    return this.isTemplate();
	}
	
	public Boolean isSystemTriggeredWorkflow()
    {
        return _isSystemTriggeredWorkflow;
    }

    public void setSystemTriggeredWorkflow(Boolean systemTriggeredWorkflow)
    {
        _isSystemTriggeredWorkflow = systemTriggeredWorkflow;        
    }
    
	/**
     * Saves this project and commits the persistence service.
	 */
	@Override
	public void commit()
		throws PersistenceException
	{
	    // Saves only this project and then commits everything pending in the persistence service.
	    PersistenceService.getInstance().saveOrUpdate(this);
        PersistenceService.getInstance().commit();
	}

    /**
     * Pushes the workflow flag down to the program, milestones and tasks, and then sets the
     * related-data flag on the children.
     */
    public void setInstanceVariables(boolean updateRelatedData, boolean systemTriggeredWorkflow)
    {
        this.setSystemTriggeredWorkflow(systemTriggeredWorkflow);
        if (getProgram() != null)
        {
            getProgram().setSystemTriggeredWorkflow(systemTriggeredWorkflow);
        }
        for (Milestone milestone : getUndeletedMilestones())
        {
            milestone.setSystemTriggeredWorkflow(systemTriggeredWorkflow);
        }
        for (Task task : getUndeletedTasks())
        {
            task.setSystemTriggeredWorkflow(systemTriggeredWorkflow);
        }
        
        this.setUpdateRelatedData(updateRelatedData);
    }
    
    public void resetInstanceVariablesToDefault()
    {
        // The defaults: related data is updated, and the workflow is not system-triggered.
        setInstanceVariables(true, false);
    }
}
