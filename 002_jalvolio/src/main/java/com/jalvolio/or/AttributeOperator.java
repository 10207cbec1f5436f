package com.jalvolio.or;

/**
 * An aggregate that an attribute query computes.
 */
public enum AttributeOperator
{
    /** The number of objects (or of non-null values of the attribute). */
    COUNT
}
