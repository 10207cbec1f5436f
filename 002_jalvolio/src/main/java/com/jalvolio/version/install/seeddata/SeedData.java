package com.jalvolio.version.install.seeddata;

import com.jalvolio.exception.RMException;

/**
 * Data or schema objects that an upgrade brings up to date.
 */
public abstract class SeedData
{
    /**
     * Creates the seed data.
     */
    public SeedData()
    {
    }

    /**
     * Brings the data of this seed up to date in the database.
     * @throws RMException If a statement fails.
     */
    public abstract void synchronize()
        throws RMException;
}
