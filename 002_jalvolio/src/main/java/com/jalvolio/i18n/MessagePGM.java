/*
 * Shared Message constants for project management, each keyed by its own name; the text is looked
 * up only when getTranslatedText is called, and a key with no stored text comes back as itself.
 */
package com.jalvolio.i18n;

/**
 * The messages of project management.
 */
public final class MessagePGM
{
    private MessagePGM()
    {
    }

    /**
     * args() returns a new Message, so filling in placeholders never changes these shared
     * constants.
     */
    public static final Message AUTOMATICALLY_STARTED_BY_THE_TASK_MONITOR = new Message("AUTOMATICALLY_STARTED_BY_THE_TASK_MONITOR");
    public static final Message OBJECT_HAS_ALREADY_STARTED = new Message("OBJECT_HAS_ALREADY_STARTED");
    public static final Message OBJECT_IS_ALREADY_COMPLETE = new Message("OBJECT_IS_ALREADY_COMPLETE");
    public static final Message PROJECT_DELETE_PROMPT_ON_FORM = new Message("PROJECT_DELETE_PROMPT_ON_FORM");
    public static final Message PROJECT_TEMPLATE_DELETE_PROMPT_ON_FORM = new Message("PROJECT_TEMPLATE_DELETE_PROMPT_ON_FORM");
    public static final Message TASK_STATUS_CHANGED_BY_THE_TASK_MONITOR = new Message("TASK_STATUS_CHANGED_BY_THE_TASK_MONITOR");
}
