// Stand-in for an Oracle database server: a JDBC driver that runs every statement on H2 underneath.
package com.jalvolio.stubs.oracle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for an Oracle database server. Accepts {@code jdbc:oraclestub:<rest>} and opens
 * {@code jdbc:h2:<rest>}. Statements reach H2 unchanged, except that WHERE conditions
 * {@code a.x (+) = b.y} of a comma-joined FROM become {@code LEFT JOIN <table> a ON a.x = b.y}.
 */
public class OracleStandInDriver implements Driver
{
    /** The URL prefix this driver accepts. */
    public static final String PREFIX = "jdbc:oraclestub:";

    private static final Set<String> SQL_METHODS = Set.of("prepareStatement", "prepareCall", "nativeSQL",
        "execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch");
    private static final Pattern OUTER = Pattern.compile("\\(\\s*\\+\\s*\\)");
    /**
     * This stub recognizes only the form alias.column (+) = value, with the marker after the
     * left-hand column. Oracle also accepts the marker on the right, as in b.y = a.x (+), and this
     * stub leaves that form as written.
     */
    private static final Pattern CONDITION = Pattern.compile(
        "(?s)\\s*(\\w+)\\.(\\w+)\\s*\\(\\s*\\+\\s*\\)\\s*=\\s*([\\w.$#]+|'[^']*')\\s*");
    private static final Pattern WHERE = Pattern.compile("(?i)\\bWHERE\\b");
    private static final Pattern FROM = Pattern.compile("(?i)\\bFROM\\b");
    private static final Pattern AND = Pattern.compile("(?i)\\bAND\\b");
    private static final Pattern COMMA = Pattern.compile(",");
    private static final Pattern END = Pattern.compile("(?i)\\b(GROUP\\s+BY|ORDER\\s+BY|HAVING|UNION|MINUS"
        + "|INTERSECT|EXCEPT|CONNECT\\s+BY|START\\s+WITH|FETCH|OFFSET|FOR\\s+UPDATE)\\b");
    private static final Pattern ALIAS = Pattern.compile("(\\w+)\\s*$");

    static
    {
        try
        {
            DriverManager.registerDriver(new OracleStandInDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Driver _h2 = new org.h2.Driver();

    /** {@inheritDoc} */
    @Override
    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        // Every statement runs on H2. Apart from the (+) joins rewritten here, Oracle-only syntax
        // reaches H2 unchanged.
        Connection connection = _h2.connect("jdbc:h2:" + url.substring(PREFIX.length()), info);
        return connection == null ? null : (Connection) wrap(connection, Connection.class);
    }

    /** {@inheritDoc} */
    @Override
    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    /** {@inheritDoc} */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        return _h2.getPropertyInfo("jdbc:h2:" + url.substring(PREFIX.length()), info);
    }

    /** {@inheritDoc} */
    @Override
    public int getMajorVersion()
    {
        return 1;
    }

    /** {@inheritDoc} */
    @Override
    public int getMinorVersion()
    {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public boolean jdbcCompliant()
    {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Rewrites the (+) outer joins of a statement; leaves everything else as it is.
     *
     * @param sql The statement as the application wrote it.
     * @return The statement for H2.
     */
    public static String rewrite(String sql)
    {
        int start = 0;
        Matcher m = OUTER.matcher(sql == null ? "" : sql);
        while (m.find(start))
        {
            String done = rewriteAt(sql, m.start());
            start = done == null ? m.end() : 0;
            sql = done == null ? sql : done;
            m = OUTER.matcher(sql);
        }
        return sql;
    }

    private static String rewriteAt(String sql, int at)
    {
        int[] depth = new int[sql.length()];
        for (int i = 0, level = 0, quote = 0; i < sql.length(); i++)
        {
            char c = sql.charAt(i);
            if (quote != 0 || c == '\'' || c == '"')
            {
                quote = quote == 0 ? c : (c == quote ? 0 : quote);
                depth[i] = -1;
                continue;
            }
            level -= c == ')' ? 1 : 0;
            depth[i] = level;
            level += c == '(' ? 1 : 0;
        }
        int level = depth[at];
        int where = level < 0 ? -1 : find(sql, depth, level, at, -1, WHERE);
        int from = where < 0 ? -1 : find(sql, depth, level, where, -1, FROM);
        if (from < 0)
        {
            return null;
        }
        int end = find(sql, depth, level, where + 5, 1, END);
        Map<String, String> on = new LinkedHashMap<>();
        List<String> rest = new ArrayList<>();
        for (String condition : split(sql, depth, level, where + 5, end, AND))
        {
            Matcher m = CONDITION.matcher(condition);
            if (m.matches())
            {
                on.merge(m.group(1).toUpperCase(), m.group(1) + "." + m.group(2) + " = " + m.group(3),
                    (a, b) -> a + " AND " + b);
            }
            else
            {
                rest.add(condition.trim());
            }
        }
        List<String> tables = new ArrayList<>();
        StringBuilder joins = new StringBuilder();
        for (String table : split(sql, depth, level, from + 4, where, COMMA))
        {
            Matcher m = ALIAS.matcher(table);
            String condition = m.find() ? on.remove(m.group(1).toUpperCase()) : null;
            if (condition == null)
            {
                tables.add(table.trim());
            }
            else
            {
                joins.append(" LEFT JOIN ").append(table.trim()).append(" ON ").append(condition);
            }
        }
        // Oracle resolves these outer joins, but this stub gives up in three cases: a (+)
        // condition names an alias that is not in FROM, no plain table would remain, or nothing
        // would be joined. In each case the statement keeps its (+) and goes to H2 as written.
        if (!on.isEmpty() || tables.isEmpty() || joins.length() == 0)
        {
            return null;
        }
        return sql.substring(0, from + 4) + " " + String.join(", ", tables) + joins
            + (rest.isEmpty() ? " " : " WHERE " + String.join(" AND ", rest) + " ") + sql.substring(end);
    }

    /** Position of a word at this depth, or -1 (backwards) / end of the clause (forwards). */
    private static int find(String sql, int[] depth, int level, int at, int step, Pattern word)
    {
        Matcher m = word.matcher(sql).useTransparentBounds(true);
        for (int i = at; i >= 0 && i < sql.length(); i += step)
        {
            if (depth[i] >= 0 && depth[i] < level)
            {
                return step > 0 ? i : -1;
            }
            if (depth[i] == level && m.region(i, sql.length()).lookingAt())
            {
                return i;
            }
        }
        return step > 0 ? sql.length() : -1;
    }

    private static List<String> split(String sql, int[] depth, int level, int start, int end, Pattern separator)
    {
        List<String> parts = new ArrayList<>();
        Matcher m = separator.matcher(sql).useTransparentBounds(true);
        for (int i = start; i < end; i++)
        {
            if (depth[i] == level && m.region(i, end).lookingAt())
            {
                parts.add(sql.substring(start, i));
                start = m.end();
                i = start - 1;
            }
        }
        parts.add(sql.substring(start, end));
        return parts;
    }

    private static Object wrap(Object target, Class<?> type)
    {
        return Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) ->
            {
                if (args != null && args.length > 0 && args[0] instanceof String
                    && SQL_METHODS.contains(method.getName()))
                {
                    args[0] = rewrite((String) args[0]);
                }
                Object result;
                try
                {
                    result = method.invoke(target, args);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause();
                }
                Class<?> returned = method.getReturnType();
                return type == Connection.class && result != null && returned.isInterface()
                    && Statement.class.isAssignableFrom(returned) ? wrap(result, returned) : result;
            });
    }
}
