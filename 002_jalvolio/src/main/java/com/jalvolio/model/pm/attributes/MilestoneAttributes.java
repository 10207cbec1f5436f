package com.jalvolio.model.pm.attributes;

/**
 * The query path to the attributes of a milestone.
 */
public class MilestoneAttributes
{
}
