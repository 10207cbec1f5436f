package com.jalvolio.model.mdm;

import com.jalvolio.or.Persistent;

/**
 * A category of the master data.
 */
public class Category
    extends Persistent
{
}
