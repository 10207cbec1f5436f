package com.jalvolio.exception;

/**
 * An unchecked wrapper for an error that cannot be declared where it occurs.
 */
public class RMRuntimeException
    extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Wraps an error.
     * @param cause The wrapped error.
     */
    public RMRuntimeException(Throwable cause)
    {
        super(cause);
    }
}
