package com.jalvolio.metadata;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The type of a business object with its attributes.
 * @param <T> The class of the objects.
 */
public class BusinessObjectDefinition<T>
{
    private final Class<T> _type;

    private final Map<String, Attribute> _attributes = new LinkedHashMap<String, Attribute>();

    BusinessObjectDefinition(Class<T> type)
    {
        _type = type;
    }

    void addAttribute(Attribute attribute)
    {
        _attributes.putIfAbsent(attribute.getName(), attribute);
    }

    /**
     * @return The class of the objects.
     */
    public Class<T> getType()
    {
        return _type;
    }

    /**
     * @return The short name of the type, such as "Project".
     */
    public String getName()
    {
        return _type.getSimpleName();
    }

    /**
     * @param name Name of the attribute.
     * @return The attribute, or null if the type has none of that name.
     */
    public Attribute getAttribute(String name)
    {
        return _attributes.get(name);
    }

    /**
     * @return All attributes of the type.
     */
    public Collection<Attribute> getAttributes()
    {
        return _attributes.values();
    }

    /**
     * @return The attributes that together make an object unique.
     */
    public List<Attribute> getUniqueAttributes()
    {
        List<Attribute> unique = new ArrayList<Attribute>();
        for (Attribute attribute : getAttributes())
        {
            if (attribute.isUnique())
            {
                unique.add(attribute);
            }
        }
        return unique;
    }

    /**
     * @return A new object of the type, with its defaults.
     */
    public T newInstance()
    {
        try
        {
            java.lang.reflect.Constructor<T> constructor = _type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
        catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e)
        {
            throw new IllegalStateException("Cannot create a " + getName(), e);
        }
    }
}
