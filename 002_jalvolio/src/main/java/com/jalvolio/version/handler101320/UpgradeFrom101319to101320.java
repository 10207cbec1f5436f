/*
 * Upgrades from 10.1.3.19.0 to 10.1.3.20.0 by recreating the reporting views defined in
 * CognosReportingSeedData.
 */
package com.jalvolio.version.handler101320;

import com.jalvolio.app.gateway.seeddata.CognosReportingSeedData;
import com.jalvolio.exception.RMException;
import com.jalvolio.exception.UpgradeException;
import com.jalvolio.version.MultiTaskUpgradeHandler;
import com.jalvolio.version.Version;

public class UpgradeFrom101319to101320 extends MultiTaskUpgradeHandler
{

    public UpgradeFrom101319to101320()
    {
        super(new Version(10, 1, 3, 19, 0), new Version(10, 1, 3, 20, 0));
    }

    @Override
    public void doUpgrade() throws UpgradeException
    {
        try
        {
        	new CognosReportingSeedData().synchronize();
        }
        catch (RMException e)
        {
            // Wraps the RMException so it surfaces as an UpgradeException, the only checked type
            // doUpgrade declares.
            throw new UpgradeException(e);
        }
    }
}
