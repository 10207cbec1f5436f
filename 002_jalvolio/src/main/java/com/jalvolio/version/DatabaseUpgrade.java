package com.jalvolio.version;

import com.jalvolio.exception.RMException;
import com.jalvolio.exception.UpgradeException;
import com.jalvolio.util.JDBCUtil;
import com.jalvolio.version.handler101320.UpgradeFrom101319to101320;
import com.jalvolio.version.handler101321.UpgradeFrom101320to101321;
import com.jalvolio.version.handler101322.UpgradeFrom101321to101322;
import com.jalvolio.version.handler101323.UpgradeFrom101322to101323;

import java.util.List;

/**
 * Upgrades the database of the settings, step by step, from its stored version to the latest.
 */
public final class DatabaseUpgrade
{
    private DatabaseUpgrade()
    {
    }

    /**
     * Runs the upgrade; on failure, prints the error and exits with status 1.
     * @param args Not used.
     */
    public static void main(String[] args)
    {
        try
        {
            upgrade();
        }
        catch (UpgradeException e)
        {
            System.err.println("The upgrade failed: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Runs, in order, each step whose from-version is the current version of the database, and
     * stores the step's to-version once it has run. Prints one line per step, or that there is
     * nothing to upgrade.
     * @return The version of the database at the end.
     * @throws UpgradeException If a step fails; the database keeps the version of the last step
     *         that ran.
     */
    public static Version upgrade()
        throws UpgradeException
    {
        Version start = Version.parse(JDBCUtil.executeQuery("SELECT version FROM database_version WHERE version_id = ?",
                new Object[] { 1 }).getRow(0).getString(0));
        Version version = start;
        for (MultiTaskUpgradeHandler handler : List.of(new UpgradeFrom101319to101320(), new UpgradeFrom101320to101321(),
                new UpgradeFrom101321to101322(), new UpgradeFrom101322to101323()))
        {
            if (handler.getFromVersion().equals(version))
            {
                handler.doUpgrade();
                version = handler.getToVersion();
                storeVersion(version);
                System.out.println("Upgraded the database from " + handler.getFromVersion() + " to " + version + ".");
            }
        }
        if (version.equals(start))
        {
            System.out.println("The database is at version " + version + "; there is nothing to upgrade.");
        }
        return version;
    }

    private static void storeVersion(Version version)
        throws UpgradeException
    {
        try
        {
            JDBCUtil.executeUpdate("UPDATE database_version SET version = ? WHERE version_id = 1",
                    new Object[] { version.toString() });
        }
        catch (RMException e)
        {
            throw new UpgradeException(e);
        }
    }
}
