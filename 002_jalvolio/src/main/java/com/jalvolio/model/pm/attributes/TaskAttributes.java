package com.jalvolio.model.pm.attributes;

/**
 * The query path to the attributes of a task.
 */
public class TaskAttributes
{
}
