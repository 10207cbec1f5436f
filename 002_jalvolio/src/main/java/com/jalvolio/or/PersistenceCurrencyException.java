package com.jalvolio.or;

/**
 * No exchange rate is known for a currency conversion.
 */
public class PersistenceCurrencyException
    extends PersistenceException
{
    private static final long serialVersionUID = 1L;

    /**
     * @param text Text telling which rate is missing.
     */
    public PersistenceCurrencyException(String text)
    {
        super(text);
    }
}
