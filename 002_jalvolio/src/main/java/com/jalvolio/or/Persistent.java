package com.jalvolio.or;

import com.ibm.melnenix.ssm.indexserver.EnterpriseSolrSearchServer;
import com.jalvolio.exception.RMException;
import com.jalvolio.i18n.Message;
import com.jalvolio.log.Logger;
import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;
import com.jalvolio.or.expression.Expression;
import com.jalvolio.util.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * A business object kept by the PersistenceService. Its attribute values are held by attribute;
 * two objects are equal only when they are the same object.
 */
public abstract class Persistent
    implements Cloneable
{
    private static final Logger s_log = Logger.getLogger(Persistent.class.getName());

    /**
     * Record state of a logically deleted object.
     */
    private static final Integer DELETED = Integer.valueOf(1);

    private Map<Attribute, Object> _values = new HashMap<Attribute, Object>();

    /**
     * The object this one was cloned from, if any.
     */
    private transient Persistent _original;

    private transient boolean _updateRelatedData = true;

    /**
     * Creates an object with the defaults of its type and empty collections.
     */
    protected Persistent()
    {
        for (Attribute attribute : getDefinition().getAttributes())
        {
            _values.put(attribute, attribute.isCollection() ? new HashSet<Object>() : attribute.getDefault());
        }
    }

    /**
     * @return The definition of this object's type.
     */
    @SuppressWarnings("unchecked")
    public BusinessObjectDefinition<? extends Persistent> getDefinition()
    {
        return (BusinessObjectDefinition<? extends Persistent>)MetadataManager.getInstance().getType(getClass().getName());
    }

    /**
     * Returns the value of an attribute, or its default when it has none.
     */
    protected Object getValue(Attribute attribute)
    {
        return getValue(attribute, true);
    }

    /**
     * @param attribute The attribute.
     * @param useDefault Whether a missing value gives the attribute's default.
     * @return The value.
     */
    protected Object getValue(Attribute attribute, boolean useDefault)
    {
        Object value = _values.get(attribute);
        return ((value == null) && useDefault) ? attribute.getDefault() : value;
    }

    /**
     * Sets the value of an attribute; null sets its default.
     */
    protected void setValue(Attribute attribute, Object value)
    {
        setValue(attribute, value, true);
    }

    /**
     * @param attribute The attribute.
     * @param value The new value.
     * @param useDefault Whether null sets the attribute's default.
     */
    protected void setValue(Attribute attribute, Object value, boolean useDefault)
    {
        _values.put(attribute, ((value == null) && useDefault) ? attribute.getDefault() : value);
    }

    public Long getId()
    {
        return (Long)getValue(getDefinition().getAttribute("id"), false);
    }

    public void setId(Long id)
    {
        setValue(getDefinition().getAttribute("id"), id, false);
    }

    public Integer getRecordState()
    {
        return (Integer)getValue(getDefinition().getAttribute("recordState"), false);
    }

    public void setRecordState(Integer recordState)
    {
        setValue(getDefinition().getAttribute("recordState"), recordState, false);
    }

    /**
     * @return Whether the object is logically deleted (record state 1).
     */
    public boolean isLogicallyDeleted()
    {
        return DELETED.equals(getRecordState());
    }

    /**
     * @return Whether the object is a template (record state -999).
     */
    public boolean isTemplate()
    {
        return Integer.valueOf(-999).equals(getRecordState());
    }

    /**
     * @return The text that shows this object to a user.
     */
    public String toDisplay()
    {
        return getDefinition().getName() + " [" + getId() + "]";
    }

    /**
     * @return The question asked before this object is deleted.
     */
    public Message getDeletePrompt()
    {
        return new Message("OBJECT_DELETE_PROMPT").args(getDefinition().getName());
    }

    /**
     * Whether saving this object runs onInsert, onUpdate and onDelete, which update related data.
     */
    public void setUpdateRelatedData(boolean updateRelatedData)
    {
        _updateRelatedData = updateRelatedData;
    }

    boolean shouldUpdateRelatedData()
    {
        return _updateRelatedData;
    }

    /**
     * Stores the object (in batch mode, at the next flush).
     * @throws PersistenceException If it breaks a uniqueness rule.
     */
    public void saveOrUpdate()
        throws PersistenceException
    {
        PersistenceService.getInstance().saveOrUpdate(this);
    }

    /**
     * Deletes the object logically: its record state becomes 1.
     * @throws PersistenceException If the deletion fails.
     */
    public void delete()
        throws PersistenceException
    {
        PersistenceService.getInstance().delete(this);
    }

    /**
     * Saves this object and commits the persistence service.
     * @throws PersistenceException If a save fails.
     */
    public void commit()
        throws PersistenceException
    {
        saveOrUpdate();
        PersistenceService.getInstance().commit();
    }

    /**
     * @return The stored state of this object (itself, when it was never stored).
     * @throws PersistenceException If the object is no longer stored.
     */
    public Persistent refetch()
        throws PersistenceException
    {
        return (getId() == null) ? this : PersistenceService.getInstance().findByKey(getDefinition(), getId());
    }

    /**
     * Called after the object was first stored.
     * @throws RMException For an error to be handled by the user.
     */
    protected void onInsert()
        throws RMException
    {
        s_log.debug("Inserted " + toDisplay());
    }

    /**
     * Called after the object was stored again.
     * @throws RMException For an error to be handled by the user.
     */
    protected void onUpdate()
        throws RMException
    {
        s_log.debug("Updated " + toDisplay());
    }

    /**
     * Called after the object was deleted.
     * @throws RMException For an error to be handled by the user.
     */
    protected void onDelete()
        throws RMException
    {
        s_log.debug("Deleted " + toDisplay());
    }

    /**
     * Called after the transaction that changed this object committed.
     */
    public void afterCommit()
    {
        s_log.debug("Committed " + toDisplay());
    }

    /**
     * Adds the object to the search index, or removes it.
     * @param delete Whether the object is removed.
     */
    protected void createIndexBuilderJob(boolean delete)
    {
        if (delete || isLogicallyDeleted())
        {
            EnterpriseSolrSearchServer.getInstance().deleteDocument(this);
        }
        else
        {
            EnterpriseSolrSearchServer.getInstance().addOrUpdateDocument(this);
        }
    }

    /**
     * Refuses to store the object when another stored one has the same unique values.
     */
    void checkUniqueness()
        throws PersistenceException
    {
        BusinessObjectDefinition<? extends Persistent> definition = getDefinition();
        List<Attribute> unique = definition.getUniqueAttributes();
        Expression pkExclusion = object -> object != this;
        AttributeQuery query = null;
        if ((unique.size() == 1) && (unique.get(0).getValue(this) != null))
        {
            query = createUniquenessCountQuery(definition, unique.get(0), unique.get(0).getValue(this), pkExclusion);
        }
        else if (unique.size() > 1)
        {
            query = createUniquenessCountQuery(definition, true, pkExclusion);
        }
        if ((query != null) && (((Long)query.execute().get(0)).longValue() > 0))
        {
            throw new PersistenceException("Another " + definition.getName() + " has the same " + unique.get(0).getName());
        }
    }

    /**
     * @return A query counting the other objects whose attribute has the value.
     */
    protected AttributeQuery createUniquenessCountQuery(BusinessObjectDefinition<? extends Persistent> definition,
            Attribute attribute, Object value, Expression pkExclusion)
    {
        return new AttributeQuery(definition, null, AttributeOperator.COUNT).where(attribute.isEqualTo(value)).where(pkExclusion);
    }

    /**
     * @param ignoreNulls Whether unique attributes without a value are left out.
     * @return A query counting the other objects that share all unique values of this one.
     */
    protected AttributeQuery createUniquenessCountQuery(BusinessObjectDefinition<? extends Persistent> definition,
            boolean ignoreNulls, Expression pkExclusion)
    {
        AttributeQuery query = new AttributeQuery(definition, null, AttributeOperator.COUNT).where(pkExclusion);
        for (Attribute attribute : definition.getUniqueAttributes())
        {
            Object value = attribute.getValue(this);
            if ((value != null) || !ignoreNulls)
            {
                query = query.where(attribute.isEqualTo(value));
            }
        }
        return query;
    }

    /**
     * Returns a copy without id: each attribute is copied as getCloneSetting says, collections
     * through cloneCollection.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        Persistent clone = (Persistent)super.clone();
        clone._values = new HashMap<Attribute, Object>();
        clone._original = this;
        Collection<Attribute> attributes = getDefinition().getAttributes();
        for (Attribute attribute : attributes)
        {
            boolean copy = getCloneSetting(attribute) == CloneSetting.COPY;
            clone._values.put(attribute, attribute.isCollection() ? new HashSet<Object>() : (copy ? _values.get(attribute) : null));
        }
        for (Attribute attribute : attributes)
        {
            if (attribute.isCollection() && (getCloneSetting(attribute) == CloneSetting.COPY))
            {
                cloneCollection(clone, attribute, (Collection<?>)_values.get(attribute));
            }
        }
        clone.setId(null);
        return clone;
    }

    /**
     * @param attribute Attribute in question.
     * @return How the attribute is cloned: copied, unless overridden.
     */
    protected CloneSetting getCloneSetting(Attribute attribute)
    {
        return CloneSetting.COPY;
    }

    /**
     * Puts the elements of a collection into the clone's collection (the elements themselves are
     * shared).
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected void cloneCollection(Persistent clone, Attribute attr, Collection values)
        throws CloneNotSupportedException
    {
        ((Collection)clone._values.get(attr)).addAll(values);
    }

    /**
     * @return The files attached to this object, or null when it has none.
     */
    public File[] getAttachmentFiles()
    {
        return getAttachmentFolder().listFiles();
    }

    /**
     * Attaches a copy of a file to this object.
     * @param file The file.
     * @throws IOException If it cannot be copied.
     */
    public void attachFile(File file)
        throws IOException
    {
        File folder = getAttachmentFolder();
        Files.createDirectories(folder.toPath());
        Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Attaches copies of the files of the object this one was cloned from.
     * @throws IOException If a file cannot be copied.
     */
    public void cloneAttachments()
        throws IOException
    {
        File[] files = (_original == null) ? null : _original.getAttachmentFiles();
        for (int i = 0; (files != null) && (i < files.length); ++i)
        {
            attachFile(files[i]);
        }
    }

    private File getAttachmentFolder()
    {
        return new File(Settings.get("jalvolio.attachments.dir"), getDefinition().getName() + "-" + getId());
    }
}
