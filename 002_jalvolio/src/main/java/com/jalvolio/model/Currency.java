package com.jalvolio.model;

import com.jalvolio.util.Settings;

/**
 * A currency, known by its code.
 */
public abstract class Currency
{
    private final String _currencyCode;

    /**
     * @param currencyCode Code of the currency, such as "USD".
     */
    protected Currency(String currencyCode)
    {
        _currencyCode = currencyCode;
    }

    /**
     * @return The system currency named in the settings.
     */
    public static Currency getInstance()
    {
        return com.jalvolio.model.mdm.Currency.getInstance(Settings.get("jalvolio.currency"));
    }

    public String getCurrencyCode()
    {
        return _currencyCode;
    }

    /**
     * @return The code.
     */
    @Override
    public String toString()
    {
        return _currencyCode;
    }
}
