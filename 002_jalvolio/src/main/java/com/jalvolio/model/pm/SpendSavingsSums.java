package com.jalvolio.model.pm;

import java.util.Objects;

/**
 * The approved and recorded savings and spend of some savings, converted at a rate.
 */
public class SpendSavingsSums
{
    private double _approvedSavings;

    private double _approvedSpend;

    private double _recordedSavings;

    private double _recordedSpend;

    /**
     * Creates sums of zero.
     */
    public SpendSavingsSums()
    {
        this(null, null, null, null, 1.0);
    }

    /**
     * Creates the sums of amounts in another currency; a null amount counts as zero.
     * @param rate Factor that converts the amounts.
     */
    public SpendSavingsSums(Double approvedSavings, Double approvedSpend, Double recordedSavings, Double recordedSpend, double rate)
    {
        _approvedSavings = toDouble(approvedSavings) * rate;
        _approvedSpend = toDouble(approvedSpend) * rate;
        _recordedSavings = toDouble(recordedSavings) * rate;
        _recordedSpend = toDouble(recordedSpend) * rate;
    }

    private static double toDouble(Double amount)
    {
        return (amount == null) ? 0.0 : amount.doubleValue();
    }

    /**
     * Adds other sums to these.
     * @param other The sums to add.
     */
    public void add(SpendSavingsSums other)
    {
        _approvedSavings += other._approvedSavings;
        _approvedSpend += other._approvedSpend;
        _recordedSavings += other._recordedSavings;
        _recordedSpend += other._recordedSpend;
    }

    public Double getApprovedSavings()
    {
        return _approvedSavings;
    }

    public Double getApprovedSpend()
    {
        return _approvedSpend;
    }

    public Double getRecordedSavings()
    {
        return _recordedSavings;
    }

    public Double getRecordedSpend()
    {
        return _recordedSpend;
    }

    /**
     * @return Whether the other object holds the same four sums.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof SpendSavingsSums))
        {
            return false;
        }
        SpendSavingsSums other = (SpendSavingsSums)obj;
        return (_approvedSavings == other._approvedSavings) && (_approvedSpend == other._approvedSpend)
            && (_recordedSavings == other._recordedSavings) && (_recordedSpend == other._recordedSpend);
    }

    /**
     * @return A hash of the four sums.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(_approvedSavings, _approvedSpend, _recordedSavings, _recordedSpend);
    }
}
