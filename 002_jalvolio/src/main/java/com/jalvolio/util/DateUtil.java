package com.jalvolio.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Helpers for dates. Normalized dates are the start of their day in the default time zone.
 */
public final class DateUtil
{
    private DateUtil()
    {
    }

    /**
     * @return The start of today.
     */
    public static Date getTodayDateWithOutTime()
    {
        return normalizeDate(new Date());
    }

    /**
     * @param date A date.
     * @return The start of its day.
     */
    public static Date normalizeDate(Date date)
    {
        return addDays(date, 0);
    }

    /**
     * @param date A date, or null.
     * @param days Number of days to add.
     * @return The start of the day that many days later, or null.
     */
    public static Date addDays(Date date, int days)
    {
        if (date == null)
        {
            return null;
        }
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = date.toInstant().atZone(zone).toLocalDate().plusDays(days);
        return Date.from(day.atStartOfDay(zone).toInstant());
    }
}
