package com.jalvolio.model.pm.attributes;

/**
 * The query path to the attributes of a party.
 */
public class PartyAttributes
{
}
