package com.jalvolio.log;

/**
 * The application's logger, written through log4j.
 */
public final class Logger
{
    private final org.apache.log4j.Logger _log;

    private Logger(org.apache.log4j.Logger log)
    {
        _log = log;
    }

    /**
     * @param name Name of the logger, usually the class name.
     * @return The logger.
     */
    public static Logger getLogger(String name)
    {
        return new Logger(org.apache.log4j.Logger.getLogger(name));
    }

    /**
     * Logs a debugging message.
     * @param message The message.
     */
    public void debug(String message)
    {
        _log.debug(message);
    }

    /**
     * Logs an error with its cause.
     * @param message The message.
     * @param error The cause.
     */
    public void error(String message, Throwable error)
    {
        _log.error(message, error);
    }

    /**
     * Logs an error.
     * @param error The error.
     */
    public void error(Throwable error)
    {
        _log.error(error.getMessage(), error);
    }
}
