/*
 * Turns a business object class into a definition by reflection and caches it per class name in
 * one shared instance. getType builds a definition on first request. build walks the class and its
 * superclasses and keeps each no-argument get or is method that has a one-argument setter of the
 * matching name anywhere in the hierarchy. Each kept getter takes its default and unique flag from
 * the properties loaded once in the constructor, and lookup and toValue turn a properties entry
 * into the attribute's default.
 */
package com.jalvolio.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds the definition of each business object type from its class: one attribute for each bean
 * property (a getter with a setter of the same name). Defaults and unique attributes come from
 * metadata.properties, as "class.attribute.default" and "class.attribute.unique"; an entry for a
 * superclass serves its subclasses.
 */
public final class MetadataManager
{
    /**
     * Created when the class initialises, so a failure to load the properties shows as an
     * ExceptionInInitializerError on first use.
     */
    private static final MetadataManager s_instance = new MetadataManager();

    private final Map<String, BusinessObjectDefinition<?>> _types = new ConcurrentHashMap<String, BusinessObjectDefinition<?>>();

    private final Properties _metadata = new Properties();

    private MetadataManager()
    {
        try (InputStream in = MetadataManager.class.getResourceAsStream("metadata.properties"))
        {
            _metadata.load(in);
        }
        catch (IOException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * @return The metadata manager.
     */
    public static MetadataManager getInstance()
    {
        return s_instance;
    }

    /**
     * @param className Full name of the class of a business object.
     * @return Its definition, built once.
     */
    public BusinessObjectDefinition<?> getType(String className)
    {
        // If build throws, no entry is stored, so a later call for the same name tries again.
        return _types.computeIfAbsent(className, this::build);
    }

    private BusinessObjectDefinition<?> build(String className)
    {
        Class<?> type;
        try
        {
            // The class is loaded without being initialised, so its static initialiser, which
            // calls getType itself, does not run inside this map computation.
            type = Class.forName(className, false, MetadataManager.class.getClassLoader());
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalArgumentException(e);
        }
        BusinessObjectDefinition<?> definition = new BusinessObjectDefinition<>(type);
        // Subclasses come first, and addAttribute keeps the first attribute of a name, so an
        // overriding getter wins over the superclass one.
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass())
        {
            for (Method getter : c.getDeclaredMethods())
            {
                String name = getter.getName();
                // For example getName gives 3, isUnique gives 2 and toDisplay gives 0, and a 0 is
                // skipped.
                int prefix = name.startsWith("get") ? 3 : (name.startsWith("is") ? 2 : 0);
                if ((prefix == 0) || (name.length() == prefix) || (getter.getParameterCount() != 0)
                    || Modifier.isStatic(getter.getModifiers()) || (getter.getReturnType() == void.class)
                    || !hasSetter(type, "set" + name.substring(prefix)))
                {
                    continue;
                }
                // For example getScheduledStartDate becomes scheduledStartDate.
                String attribute = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                getter.setAccessible(true);
                // A missing unique entry parses as false, as does any text other than true in any
                // case.
                definition.addAttribute(new Attribute(attribute, getter,
                        toValue(getter.getReturnType(), lookup(type, attribute + ".default")),
                        Boolean.parseBoolean(lookup(type, attribute + ".unique"))));
            }
        }
        return definition;
    }

    private static boolean hasSetter(Class<?> type, String setter)
    {
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass())
        {
            for (Method method : c.getDeclaredMethods())
            {
                if (method.getName().equals(setter) && (method.getParameterCount() == 1))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private String lookup(Class<?> type, String key)
    {
        // Runs up to and including Object, so the most derived class with an entry wins; keys use
        // the full class name, as in com.jalvolio.model.pm.Milestone.status.default.
        for (Class<?> c = type; c != null; c = c.getSuperclass())
        {
            String value = _metadata.getProperty(c.getName() + "." + key);
            if (value != null)
            {
                return value;
            }
        }
        return null;
    }

    private static Object toValue(Class<?> type, String text)
    {
        if (text == null)
        {
            return null;
        }
        // Bad numeric text throws NumberFormatException out of build; any other return type keeps
        // the text as it is.
        if (type == Integer.class)
        {
            return Integer.valueOf(text);
        }
        if (type == Double.class)
        {
            return Double.valueOf(text);
        }
        if ((type == Boolean.class) || (type == boolean.class))
        {
            return Boolean.valueOf(text);
        }
        return text;
    }
}
