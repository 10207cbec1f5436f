package com.jalvolio.model.mdm;

import com.jalvolio.or.Persistent;

/**
 * A region of the master data.
 */
public class Region
    extends Persistent
{
}
