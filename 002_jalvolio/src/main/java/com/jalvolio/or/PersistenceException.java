package com.jalvolio.or;

import com.jalvolio.exception.RMException;

/**
 * An error while storing or reading persistent objects.
 */
public class PersistenceException
    extends RMException
{
    private static final long serialVersionUID = 1L;

    /**
     * @param text Text telling what went wrong.
     */
    public PersistenceException(String text)
    {
        super(text);
    }

    /**
     * @param cause The cause.
     */
    public PersistenceException(Throwable cause)
    {
        super(cause);
    }
}
