package com.jalvolio.or;

import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.or.expression.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * A query for the stored objects of one type.
 * @param <T> The class of the objects.
 */
public class ObjectQuery<T>
{
    private final BusinessObjectDefinition<T> _definition;

    private Expression _where = object -> true;

    private boolean _showLogicalDeletes;

    /**
     * @param definition Type of the objects.
     */
    public ObjectQuery(BusinessObjectDefinition<T> definition)
    {
        _definition = definition;
    }

    /**
     * Adds a condition; all conditions must be met.
     * @param expression The condition.
     * @return This query.
     */
    public ObjectQuery<T> where(Expression expression)
    {
        _where = _where.and(expression);
        return this;
    }

    /**
     * @param showLogicalDeletes Whether logically deleted objects are found too.
     */
    public void setShowLogicalDeletes(boolean showLogicalDeletes)
    {
        _showLogicalDeletes = showLogicalDeletes;
    }

    /**
     * @return The stored objects that meet the conditions.
     */
    @SuppressWarnings("unchecked")
    public List<T> execute()
    {
        List<T> objects = new ArrayList<T>();
        for (Persistent object : PersistenceService.getInstance().find(_definition, _where, _showLogicalDeletes))
        {
            objects.add((T)object);
        }
        return objects;
    }
}
