package com.jalvolio.or;

/**
 * No stored object has the key that was asked for.
 */
public class NoSuchObjectException
    extends PersistenceException
{
    private static final long serialVersionUID = 1L;

    /**
     * @param type Type of the object looked for.
     * @param key The key that was not found.
     */
    public NoSuchObjectException(Class<?> type, String key)
    {
        super("No " + type.getName() + " found with key " + key);
    }
}
