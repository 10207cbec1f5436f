package com.jalvolio.model.mdm.attributes;

/**
 * The query path to the attributes of a request.
 */
public class RequestAttributes
{
}
