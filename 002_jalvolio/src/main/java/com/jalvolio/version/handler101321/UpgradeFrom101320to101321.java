/*
 * Declares the 10.1.3.20.0 to 10.1.3.21.0 step without overriding doUpgrade, adding no upgrade
 * work of its own.
 */
package com.jalvolio.version.handler101321;

import com.jalvolio.version.MultiTaskUpgradeHandler;
import com.jalvolio.version.Version;

public class UpgradeFrom101320to101321 extends MultiTaskUpgradeHandler
{

    public UpgradeFrom101320to101321()
    {
        super(new Version(10, 1, 3, 20, 0), new Version(10, 1, 3, 21, 0));
    }
}
