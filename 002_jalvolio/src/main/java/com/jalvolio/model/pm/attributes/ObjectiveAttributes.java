package com.jalvolio.model.pm.attributes;

/**
 * The query path to the attributes of an objective.
 */
public class ObjectiveAttributes
{
}
