package com.jalvolio.model.org;

import com.jalvolio.or.Persistent;

/**
 * An organization unit.
 */
public class Organization
    extends Persistent
{
}
