package com.jalvolio.jdbc;

import java.util.List;

/**
 * A disconnected copy of the rows of a query.
 */
public class ResultSet
{
    private final List<Row> _rows;

    /**
     * @param rows The rows read.
     */
    public ResultSet(List<Row> rows)
    {
        _rows = rows;
    }

    /**
     * @return The number of rows.
     */
    public int getRowCount()
    {
        return _rows.size();
    }

    /**
     * @param index 0-based row number.
     * @return The row.
     */
    public Row getRow(int index)
    {
        return _rows.get(index);
    }

    /**
     * One row of a query.
     */
    public static class Row
    {
        private final Object[] _values;

        /**
         * @param values The column values in select order.
         */
        public Row(Object[] values)
        {
            _values = values;
        }

        /**
         * @param column 0-based column number.
         * @return The value as text, or null.
         */
        public String getString(int column)
        {
            Object value = _values[column];
            return (value == null) ? null : value.toString();
        }
    }
}
