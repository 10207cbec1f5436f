package com.jalvolio.app.pm;

import java.util.Date;

/**
 * Finds the latest of the dates it is given; null dates are skipped.
 */
public class EndDateEvaluator
{
    private Date _date;

    /**
     * @param date A date, or null.
     */
    public void evaluate(Date date)
    {
        if ((date != null) && ((_date == null) || date.after(_date)))
        {
            _date = date;
        }
    }

    /**
     * @return The latest date given, or null.
     */
    public Date getDate()
    {
        return _date;
    }
}
