/*
 * Integration test of the database upgrade. It rolls the stored version back to 10.1.3.19.0 and
 * runs DatabaseUpgrade.upgrade() twice. The first run must reach LATEST, and the second must print
 * that there is nothing to do, so System.out is captured to read that report. The test then
 * inserts users, groups and preferences with ids in the 9000s, and checks the rows that the
 * reporting views derive from them.
 */
package com.jalvolio.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvolio.exception.RMException;
import com.jalvolio.jdbc.ResultSet;
import com.jalvolio.util.JDBCUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * Runs the upgrade chain on the test database, then reads the reporting views it creates.
 */
class DatabaseUpgradeTest
{
    /**
     * Expected result of both upgrade calls. Its string form, 10.1.3.23.0, is what version row 1
     * must hold afterwards.
     */
    private static final Version LATEST = new Version(10, 1, 3, 23, 0);

    private static final String ADMIN_GROUP = "Default.Root.Reporting Administrator";

    @Test
    void upgradesOnceThenTheViewsKeepTheirRules()
        throws Exception
    {
        // Rolling row 1 back to an older version gives the upgrade steps to run, so the first call
        // does real work.
        update("UPDATE database_version SET version = ? WHERE version_id = 1", "10.1.3.19.0");
        assertEquals(LATEST, DatabaseUpgrade.upgrade());
        assertEquals("10.1.3.23.0", query("SELECT version FROM database_version WHERE version_id = ?", 1).getRow(0).getString(0));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes everything printed reach the buffer before it is read. The original
        // stream is restored in the finally block.
        System.setOut(new PrintStream(printed, true));
        try
        {
            assertEquals(LATEST, DatabaseUpgrade.upgrade());
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("at version 10.1.3.23.0; there is nothing to upgrade"), printed.toString());

        insertUsers();
        // The dut- prefix limits the view to this test's users, and ORDER BY puts Ann before Bob.
        ResultSet users = query("SELECT user_id, first_name, middle_name, last_name, organization_name, is_active, time_zone,"
                + " is_report_administrator, is_report_writer, is_report_user, can_view_product, can_view_individual"
                + " FROM user_security_attributes WHERE user_id LIKE ? ORDER BY user_id", "dut-%");
        assertEquals(2, users.getRowCount(), "the user without uuid is left out");
        // Ann: HR row, security row without time zone nor report flags, member of the admin group.
        assertRow(users.getRow(0), "dut-ann", "Ann", "B", "Lee", "Legal", "1", "Europe/Paris", "1", "1", "1", "1", "0");
        // Bob: no HR row, no security row, no preference, suspended.
        assertRow(users.getRow(1), "dut-bob", " ", " ", " ", null, "0", null, "0", "0", "0", "0", "0");

        ResultSet groups = query("SELECT group_id, group_name FROM suite_reporting_groups WHERE group_id = ?", 9301);
        assertEquals(1, groups.getRowCount());
        assertRow(groups.getRow(0), "9301", "Reporting Administrators");

        ResultSet members = query("SELECT user_id, group_id FROM suite_reporting_user_groups WHERE group_id = ?", 9301);
        assertEquals(1, members.getRowCount(), "the member without uuid is left out");
        assertRow(members.getRow(0), "dut-ann", "9301");
    }

    private static void insertUsers()
        throws RMException
    {
        update("INSERT INTO hierarchy (hierarchy_id, name) VALUES (?, ?)", 9100, "Legal");
        update("INSERT INTO hr_info (hr_id, first_name, middle_name, last_name) VALUES (?, ?, ?, ?)", 9101, "Ann", "B", "Lee");
        String user = "INSERT INTO application_user (au_id, uuid, username, hr_id, user_status, hierarchy_id) VALUES (?, ?, ?, ?, ?, ?)";
        update(user, 9001, "dut-ann", "ann", 9101, "Active", 9100);
        update(user, 9002, "dut-bob", "bob", null, "Suspended", null);
        // This user has no uuid but is made a member of the admin group below, so both the user
        // view and the membership view must leave it out.
        update(user, 9003, null, "ghost", null, "Active", null);
        // Ann's security row stores 0 for is_report_administrator, yet the view is expected to
        // report 1 for her as a member of the admin group.
        update("INSERT INTO app_user_security_attributes (ssm_uuid, ecm_user_id, is_report_administrator, can_view_product)"
                + " VALUES (?, ?, ?, ?)", "dut-ann", "E-ANN", 0, 1);

        // Ann's preferences: the latest TimeZonePreference wins, dated by modification_date when
        // creation_date is null.
        update("INSERT INTO adf_group (group_id, au_id) VALUES (?, ?)", 9201, 9001);
        String preference = "INSERT INTO adf_configured_property (group_id, component_type, prop_name, current_value,"
                + " creation_date, modification_date) VALUES (9201, 'preferences', 'TimeZonePreference', ?, ?, ?)";
        update(preference, "UTC", Timestamp.valueOf("2020-01-01 00:00:00"), null);
        // Europe/Paris wins: its creation_date is null, so its 2024 modification_date is compared
        // with the UTC row's 2020 creation_date.
        update(preference, "Europe/Paris", null, Timestamp.valueOf("2024-01-01 00:00:00"));

        update("INSERT INTO application_group (ag_id, group_name) VALUES (?, ?)", 9301, "Reporting Administrators");
        // This group row links application group 9301 to the ADMIN_GROUP ref, which the user-group
        // rows below point at through group_ref.
        update("INSERT INTO adf_group (group_id, ag_id, ref) VALUES (?, ?, ?)", 9202, 9301, ADMIN_GROUP);
        update("INSERT INTO application_user_group (au_id, group_ref) VALUES (?, ?)", 9001, ADMIN_GROUP);
        update("INSERT INTO application_user_group (au_id, group_ref) VALUES (?, ?)", 9003, ADMIN_GROUP);
    }

    /**
     * Compares each column as a string, so 9301 is checked as "9301". Columns beyond the expected
     * values are not checked.
     */
    private static void assertRow(ResultSet.Row row, String... expected)
    {
        for (int i = 0; i < expected.length; ++i)
        {
            assertEquals(expected[i], row.getString(i), "column " + i);
        }
    }

    private static void update(String sql, Object... params)
        throws RMException
    {
        JDBCUtil.executeUpdate(sql, params);
    }

    private static ResultSet query(String sql, Object... params)
    {
        return JDBCUtil.executeQuery(sql, params);
    }
}
