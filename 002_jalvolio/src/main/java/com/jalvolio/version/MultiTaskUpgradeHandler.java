package com.jalvolio.version;

import com.jalvolio.exception.UpgradeException;
import com.jalvolio.log.Logger;

/**
 * One step of the database upgrade, from one version to the next. A step with tasks overrides
 * {@link #doUpgrade()}.
 */
public class MultiTaskUpgradeHandler
{
    private static final Logger s_log = Logger.getLogger(MultiTaskUpgradeHandler.class.getName());

    private final Version _fromVersion;

    private final Version _toVersion;

    /**
     * @param fromVersion Version of the database this step upgrades.
     * @param toVersion Version of the database after this step.
     */
    protected MultiTaskUpgradeHandler(Version fromVersion, Version toVersion)
    {
        _fromVersion = fromVersion;
        _toVersion = toVersion;
    }

    /**
     * @return Version of the database this step upgrades.
     */
    public Version getFromVersion()
    {
        return _fromVersion;
    }

    /**
     * @return Version of the database after this step.
     */
    public Version getToVersion()
    {
        return _toVersion;
    }

    /**
     * Runs the tasks of this step. This step has none: it only logs so.
     * @throws UpgradeException If a task fails.
     */
    public void doUpgrade()
        throws UpgradeException
    {
        s_log.debug("No tasks to run from " + _fromVersion + " to " + _toVersion);
    }
}
