package com.jalvolio.exception;

import com.jalvolio.i18n.Message;

/**
 * An error which may be handled by the user. Its text is a translatable message.
 */
public class RMException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The message of this error, translated when the text is read.
     */
    private final Message _message;

    /**
     * Creates an error with a translatable message.
     * @param message Message telling what went wrong.
     */
    public RMException(Message message)
    {
        super();
        _message = message;
    }

    /**
     * Creates an error with a plain text.
     * @param text Text telling what went wrong.
     */
    public RMException(String text)
    {
        super(text);
        _message = null;
    }

    /**
     * Creates an error caused by another one.
     * @param cause The cause.
     */
    public RMException(Throwable cause)
    {
        super(cause);
        _message = null;
    }

    /**
     * Returns the translated message, or the plain text.
     */
    @Override
    public String getMessage()
    {
        return (_message != null) ? _message.getTranslatedText() : super.getMessage();
    }
}
