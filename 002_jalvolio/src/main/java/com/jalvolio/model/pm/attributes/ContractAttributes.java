package com.jalvolio.model.pm.attributes;

/**
 * The query path to the attributes of a contract.
 */
public class ContractAttributes
{
}
