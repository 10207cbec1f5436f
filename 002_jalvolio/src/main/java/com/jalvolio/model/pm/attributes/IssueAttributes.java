package com.jalvolio.model.pm.attributes;

/**
 * The query path to the attributes of an issue.
 */
public class IssueAttributes
{
}
