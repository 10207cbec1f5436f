package com.jalvolio.or;

import com.jalvolio.jdbc.ResultSet;
import com.jalvolio.util.JDBCUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The exchange rates into one currency, read from the database once per currency and day.
 */
public class ExchangeRateCache
{
    private final String _currencyCode;

    private final Map<String, Double> _rates = new HashMap<String, Double>();

    /**
     * @param currencyCode Code of the currency converted into.
     */
    public ExchangeRateCache(String currencyCode)
    {
        _currencyCode = currencyCode;
    }

    /**
     * @param fromCode Code of the currency converted from.
     * @param date Day of the conversion; the latest rate in effect on it applies.
     * @return The factor that converts an amount in fromCode into this cache's currency.
     * @throws PersistenceCurrencyException If no rate is in effect.
     */
    public double getRate(String fromCode, Date date)
        throws PersistenceCurrencyException
    {
        java.sql.Date day = new java.sql.Date(date.getTime());
        String key = fromCode + "/" + day;
        Double rate = _rates.get(key);
        if (rate == null)
        {
            ResultSet rs = JDBCUtil.executeQuery("SELECT rate FROM exchange_rate WHERE from_currency = ? AND to_currency = ?"
                    + " AND effective_date <= ? ORDER BY effective_date DESC", new Object[] { fromCode, _currencyCode, day });
            if (rs.getRowCount() == 0)
            {
                throw new PersistenceCurrencyException("No exchange rate from " + fromCode + " to " + _currencyCode + " on " + day);
            }
            rate = Double.valueOf(rs.getRow(0).getString(0));
            _rates.put(key, rate);
        }
        return rate.doubleValue();
    }
}
