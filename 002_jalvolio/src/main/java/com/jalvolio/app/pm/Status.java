package com.jalvolio.app.pm;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The statuses of projects, milestones and tasks: Unscheduled, Scheduled, On Track, Off Track,
 * In Jeopardy, Complete and Closed.
 */
public final class Status
{
    /**
     * The active statuses, from the best to the worst.
     */
    private static final List<String> ACTIVE = List.of("On Track", "Off Track", "In Jeopardy");

    private Status()
    {
    }

    /**
     * @return The statuses of work that has started and is not finished.
     */
    public static Set<String> getActiveStatuses()
    {
        return new LinkedHashSet<String>(ACTIVE);
    }

    /**
     * @param statuses Some statuses.
     * @return The worst active status among them, or null when none is active.
     */
    public static String getWorstActiveStatus(Collection<String> statuses)
    {
        int worst = -1;
        for (String status : statuses)
        {
            worst = Math.max(worst, ACTIVE.indexOf(status));
        }
        return (worst < 0) ? null : ACTIVE.get(worst);
    }
}
