package com.jalvolio.model.org.attributes;

/**
 * The query path to the attributes of an organization.
 */
public class OrganizationAttributes
{
}
