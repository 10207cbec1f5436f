package com.jalvolio.app.branding;

import com.jalvolio.jdbc.ResultSet;
import com.jalvolio.util.JDBCUtil;

/**
 * Reads the branding properties of an account from table branding.
 */
public final class BrandingUtility
{
    private BrandingUtility()
    {
    }

    /**
     * @param aaId Id of the account.
     * @param name Name of the property, as stored in branding.prop_name.
     * @return The value of the property, or null when the account has none.
     */
    public static String getProperty(String aaId, String name)
    {
        ResultSet rs = JDBCUtil.executeQuery("SELECT prop_value FROM branding WHERE aa_id = ? AND prop_name = ?",
                new Object[] { aaId, name });
        return (rs.getRowCount() == 0) ? null : rs.getRow(0).getString(0);
    }
}
