package com.jalvolio.model.attributes;

/**
 * The query path to the attributes of an application account.
 */
public class ApplicationAccountAttributes
{
}
