package com.jalvolio.util;

import com.jalvolio.exception.RMException;
import com.jalvolio.exception.RMRuntimeException;
import com.jalvolio.jdbc.ResultSet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs SQL on the database named by the settings.
 */
public final class JDBCUtil
{
    private JDBCUtil()
    {
    }

    /**
     * Opens a connection with the JDBC URL, user and password of the settings.
     * @return A new connection; the caller closes it.
     * @throws SQLException If the database cannot be reached.
     */
    public static Connection getConnection()
        throws SQLException
    {
        try
        {
            Class.forName(Settings.get("jalvolio.jdbc.driver"));
        }
        catch (ClassNotFoundException e)
        {
            throw new SQLException(e);
        }
        return DriverManager.getConnection(Settings.get("jalvolio.jdbc.url"), Settings.get("jalvolio.jdbc.user"),
                Settings.get("jalvolio.jdbc.password"));
    }

    /**
     * Runs a query and copies its rows.
     * @param sql The query, with ? for each parameter.
     * @param params The parameter values.
     * @return The rows read.
     */
    public static ResultSet executeQuery(String sql, Object[] params)
    {
        try (Connection connection = getConnection(); PreparedStatement statement = prepare(connection, sql, params);
             java.sql.ResultSet rs = statement.executeQuery())
        {
            int columns = rs.getMetaData().getColumnCount();
            List<ResultSet.Row> rows = new ArrayList<ResultSet.Row>();
            while (rs.next())
            {
                Object[] values = new Object[columns];
                for (int i = 0; i < columns; ++i)
                {
                    values[i] = rs.getObject(i + 1);
                }
                rows.add(new ResultSet.Row(values));
            }
            return new ResultSet(rows);
        }
        catch (SQLException e)
        {
            throw new RMRuntimeException(e);
        }
    }

    /**
     * Runs a statement that takes no parameters.
     * @param sql The statement.
     * @throws RMException If it fails.
     */
    public static void executeUpdate(String sql)
        throws RMException
    {
        try (Connection connection = getConnection(); Statement statement = connection.createStatement())
        {
            statement.executeUpdate(sql);
        }
        catch (SQLException e)
        {
            throw new RMException(e);
        }
    }

    /**
     * Runs a statement with parameters.
     * @param sql The statement, with ? for each parameter.
     * @param params The parameter values.
     * @return The number of rows changed.
     * @throws RMException If it fails.
     */
    public static int executeUpdate(String sql, Object[] params)
        throws RMException
    {
        try (Connection connection = getConnection(); PreparedStatement statement = prepare(connection, sql, params))
        {
            return statement.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new RMException(e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params)
        throws SQLException
    {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; ++i)
        {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
