package com.jalvolio.model.mdm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A currency of the master data. There is one object per currency code.
 */
public class Currency
    extends com.jalvolio.model.Currency
{
    private static final Map<String, Currency> s_currencies = new ConcurrentHashMap<String, Currency>();

    private Currency(String currencyCode)
    {
        super(currencyCode);
    }

    /**
     * @param currencyCode Code of the currency, such as "EUR".
     * @return The currency.
     */
    public static Currency getInstance(String currencyCode)
    {
        return s_currencies.computeIfAbsent(currencyCode, Currency::new);
    }
}
