/*
 * Declares the 10.1.3.21.0 to 10.1.3.22.0 step without overriding doUpgrade, adding no upgrade
 * work of its own.
 */
package com.jalvolio.version.handler101322;

import com.jalvolio.version.MultiTaskUpgradeHandler;
import com.jalvolio.version.Version;

public class UpgradeFrom101321to101322 extends MultiTaskUpgradeHandler
{
    public UpgradeFrom101321to101322()
    {
        super(new Version(10, 1, 3, 21, 0), new Version(10, 1, 3, 22, 0));
    }

}
