package com.jalvolio.model.mdm.attributes;

/**
 * The query path to the attributes of an application user.
 */
public class ApplicationUserAttributes
{
}
