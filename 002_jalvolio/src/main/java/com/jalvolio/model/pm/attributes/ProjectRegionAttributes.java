package com.jalvolio.model.pm.attributes;

/**
 * The query path to the attributes of a project region.
 */
public class ProjectRegionAttributes
{
}
