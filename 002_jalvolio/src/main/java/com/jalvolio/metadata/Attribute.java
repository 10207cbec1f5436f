package com.jalvolio.metadata;

import com.jalvolio.or.expression.Expression;
import com.jalvolio.util.ObjectUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

/**
 * A property of a business object type: a value, a reference to another object, or a collection.
 */
public class Attribute
{
    private final String _name;

    private final Method _getter;

    private final Object _default;

    private final boolean _unique;

    Attribute(String name, Method getter, Object defaultValue, boolean unique)
    {
        _name = name;
        _getter = getter;
        _default = defaultValue;
        _unique = unique;
    }

    /**
     * @return The attribute's name.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * @return Whether the attribute holds a collection of objects.
     */
    public boolean isCollection()
    {
        return Collection.class.isAssignableFrom(_getter.getReturnType());
    }

    /**
     * @return The value a new object gets, or null.
     */
    public Object getDefault()
    {
        return _default;
    }

    /**
     * @return Whether no two objects of the type may share the value.
     */
    public boolean isUnique()
    {
        return _unique;
    }

    /**
     * Reads the attribute of an object through its getter.
     * @param object An object of the attribute's type.
     * @return The value.
     */
    public Object getValue(Object object)
    {
        try
        {
            return _getter.invoke(object);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            throw new IllegalStateException("Cannot read " + _name, e);
        }
    }

    /**
     * @param value A value.
     * @return A condition met by objects whose attribute equals the value.
     */
    public Expression isEqualTo(Object value)
    {
        return object -> ObjectUtil.equals(getValue(object), value);
    }

    /**
     * @param values Some values.
     * @return A condition met by objects whose attribute is one of the values.
     */
    public Expression isContainedIn(Collection<?> values)
    {
        return object -> values.contains(getValue(object));
    }
}
