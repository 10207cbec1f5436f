package com.jalvolio.i18n;

import java.util.Locale;

/**
 * A text identified by its key, with arguments for its {0}, {1}, ... placeholders.
 */
public class Message
{
    private final String _key;

    private final Object[] _args;

    /**
     * @param key Key of the text.
     */
    public Message(String key)
    {
        this(key, new Object[0]);
    }

    private Message(String key, Object[] args)
    {
        _key = key;
        _args = args;
    }

    /**
     * Returns a message of the same key with arguments for its placeholders.
     * @param args Values of {0}, {1}, ...
     * @return The new message.
     */
    public Message args(Object... args)
    {
        return new Message(_key, args);
    }

    /**
     * @return The text in the default locale, with its arguments filled in.
     */
    public String getTranslatedText()
    {
        return getTranslatedText(TextManager.getInstance(Locale.getDefault(), null));
    }

    /**
     * @param textManager Source of the texts.
     * @return The text, with its arguments filled in; a key with no text is its own text.
     */
    public String getTranslatedText(TextManager textManager)
    {
        String text = textManager.getText(_key);
        for (int i = 0; (text != null) && (i < _args.length); ++i)
        {
            text = text.replace("{" + i + "}", String.valueOf(_args[i]));
        }
        return text;
    }
}
