package com.jalvolio.or;

import com.jalvolio.exception.RMException;
import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.or.expression.Expression;
import com.jalvolio.util.JDBCUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.support.TransactionSynchronization;

/**
 * Keeps the saved objects in memory. Saving an object assigns its id from the database sequence
 * object_id_seq and saves the new objects of
 * its collections. In batch mode saves wait for the next flush; a flush, like a commit, then
 * runs the registered transaction synchronizations.
 */
public final class PersistenceService
{
    private static final PersistenceService s_instance = new PersistenceService();

    private static boolean s_batchMode;

    private final Map<Long, Persistent> _objects = new LinkedHashMap<Long, Persistent>();

    private final Set<Persistent> _pending = new LinkedHashSet<Persistent>();

    private final List<TransactionSynchronization> _synchronizations = new ArrayList<TransactionSynchronization>();

    private PersistenceService()
    {
    }

    /**
     * @return The persistence service.
     */
    public static PersistenceService getInstance()
    {
        return s_instance;
    }

    /**
     * @return Whether saves wait for the next flush.
     */
    public static synchronized boolean isBatchMode()
    {
        return s_batchMode;
    }

    /**
     * Makes saves wait for the next flush.
     */
    public static synchronized void enableBatchMode()
    {
        s_batchMode = true;
    }

    /**
     * Makes saves happen at once again.
     */
    public static synchronized void disableBatchMode()
    {
        s_batchMode = false;
    }

    /**
     * Registers a synchronization to run, in order, at the next flush or commit.
     * @param synchronization The synchronization.
     */
    public static void registerTransactionSynchronization(TransactionSynchronization synchronization)
    {
        synchronized (s_instance)
        {
            s_instance._synchronizations.add(synchronization);
        }
    }

    /**
     * Saves an object, or in batch mode marks it to be saved at the next flush.
     * @param object The object.
     * @throws PersistenceException If the object breaks a uniqueness rule.
     */
    public synchronized void saveOrUpdate(Persistent object)
        throws PersistenceException
    {
        if (isBatchMode())
        {
            _pending.add(object);
        }
        else
        {
            store(object);
        }
    }

    private void store(Persistent object)
        throws PersistenceException
    {
        object.checkUniqueness();
        boolean insert = object.getId() == null;
        if (insert)
        {
            object.setId(Long.valueOf(JDBCUtil.executeQuery("SELECT object_id_seq.NEXTVAL FROM DUAL", new Object[0]).getRow(0).getString(0)));
            _objects.put(object.getId(), object);
        }
        for (Attribute attribute : object.getDefinition().getAttributes())
        {
            if (attribute.isCollection())
            {
                for (Object element : new ArrayList<Object>((Set<?>)object.getValue(attribute, false)))
                {
                    if ((element instanceof Persistent) && (((Persistent)element).getId() == null))
                    {
                        store((Persistent)element);
                    }
                }
            }
        }
        runHook(object, insert ? object::onInsert : object::onUpdate);
        object.createIndexBuilderJob(false);
    }

    /**
     * An onInsert, onUpdate or onDelete call.
     */
    private interface Hook
    {
        void run() throws RMException;
    }

    /**
     * Runs a hook of an object, unless the object skips its related data.
     */
    private static void runHook(Persistent object, Hook hook)
        throws PersistenceException
    {
        if (!object.shouldUpdateRelatedData())
        {
            return;
        }
        try
        {
            hook.run();
        }
        catch (PersistenceException e)
        {
            throw e;
        }
        catch (RMException e)
        {
            throw new PersistenceException(e);
        }
    }

    /**
     * Deletes an object logically: its record state becomes 1 and it leaves the search index.
     * @param object The object.
     * @throws PersistenceException If onDelete fails.
     */
    public synchronized void delete(Persistent object)
        throws PersistenceException
    {
        object.setRecordState(Integer.valueOf(1));
        runHook(object, object::onDelete);
        object.createIndexBuilderJob(true);
    }

    /**
     * Saves the objects waiting in batch mode, then runs the registered synchronizations.
     * @throws PersistenceException If a save fails.
     */
    public synchronized void flush()
        throws PersistenceException
    {
        while (!_pending.isEmpty())
        {
            Persistent object = _pending.iterator().next();
            _pending.remove(object);
            store(object);
        }
        List<TransactionSynchronization> synchronizations = new ArrayList<TransactionSynchronization>(_synchronizations);
        _synchronizations.clear();
        synchronizations.sort(Comparator.comparingInt(TransactionSynchronization::getOrder));
        for (TransactionSynchronization synchronization : synchronizations)
        {
            synchronization.afterCommit();
        }
    }

    /**
     * Commits: saves what waits and runs the synchronizations.
     * @throws PersistenceException If a save fails.
     */
    public void commit()
        throws PersistenceException
    {
        flush();
    }

    /**
     * @return The stored objects of a type that meet a condition.
     */
    synchronized List<Persistent> find(BusinessObjectDefinition<?> definition, Expression where, boolean showLogicalDeletes)
    {
        List<Persistent> found = new ArrayList<Persistent>();
        for (Persistent object : _objects.values())
        {
            if (definition.getType().isInstance(object) && (showLogicalDeletes || !object.isLogicallyDeleted())
                && where.evaluate(object))
            {
                found.add(object);
            }
        }
        return found;
    }

    /**
     * @return The stored object of a type with the id.
     */
    synchronized Persistent findByKey(BusinessObjectDefinition<?> definition, Long id)
        throws NoSuchObjectException
    {
        Persistent object = _objects.get(id);
        if (!definition.getType().isInstance(object))
        {
            throw new NoSuchObjectException(definition.getType(), "[" + id + "]");
        }
        return object;
    }
}
