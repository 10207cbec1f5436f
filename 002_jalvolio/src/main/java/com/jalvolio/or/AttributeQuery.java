package com.jalvolio.or;

import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.or.expression.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A query for one attribute of the stored objects of a type, or for an aggregate of it.
 */
public class AttributeQuery
{
    private final BusinessObjectDefinition<?> _definition;

    private final Attribute _attribute;

    private final AttributeOperator _operator;

    private Expression _where = object -> true;

    private boolean _showLogicalDeletes;

    /**
     * @param definition Type of the objects.
     * @param attribute The attribute read.
     */
    public AttributeQuery(BusinessObjectDefinition<?> definition, Attribute attribute)
    {
        this(definition, attribute, null);
    }

    /**
     * @param definition Type of the objects.
     * @param attribute The attribute aggregated; null counts whole objects.
     * @param operator The aggregate.
     */
    public AttributeQuery(BusinessObjectDefinition<?> definition, Attribute attribute, AttributeOperator operator)
    {
        _definition = definition;
        _attribute = attribute;
        _operator = operator;
    }

    /**
     * Adds a condition; all conditions must be met.
     * @param expression The condition.
     * @return This query.
     */
    public AttributeQuery where(Expression expression)
    {
        _where = _where.and(expression);
        return this;
    }

    /**
     * @param showLogicalDeletes Whether logically deleted objects count too.
     */
    public void setShowLogicalDeletes(boolean showLogicalDeletes)
    {
        _showLogicalDeletes = showLogicalDeletes;
    }

    /**
     * @return The attribute's values, or for COUNT one Long: the number of objects, or of non-null
     * values of the attribute.
     */
    public List<Object> execute()
    {
        List<Object> values = new ArrayList<Object>();
        for (Persistent object : PersistenceService.getInstance().find(_definition, _where, _showLogicalDeletes))
        {
            Object value = (_attribute == null) ? object : _attribute.getValue(object);
            if ((value != null) || (_operator == null))
            {
                values.add(value);
            }
        }
        return (_operator == AttributeOperator.COUNT) ? Collections.singletonList(Long.valueOf(values.size())) : values;
    }
}
