/*
 * Declares the 10.1.3.22.0 to 10.1.3.23.0 step without overriding doUpgrade, adding no upgrade
 * work of its own.
 */
package com.jalvolio.version.handler101323;

import com.jalvolio.version.MultiTaskUpgradeHandler;
import com.jalvolio.version.Version;

public class UpgradeFrom101322to101323 extends MultiTaskUpgradeHandler
{

    public UpgradeFrom101322to101323()
    {
        super(new Version(10, 1, 3, 22, 0), new Version(10, 1, 3, 23, 0));
    }
}
