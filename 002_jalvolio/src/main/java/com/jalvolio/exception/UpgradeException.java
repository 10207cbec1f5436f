package com.jalvolio.exception;

/**
 * A failed database upgrade step.
 */
public class UpgradeException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Wraps the error that made the step fail.
     * @param cause The cause.
     */
    public UpgradeException(Throwable cause)
    {
        super(cause);
    }
}
