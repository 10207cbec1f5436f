package com.jalvolio.i18n;

import com.jalvolio.jdbc.ResultSet;
import com.jalvolio.model.ApplicationAccount;
import com.jalvolio.util.JDBCUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the texts of one locale and account from the database. Texts without an account serve
 * every account; a text of the full locale wins over one of its language alone.
 */
public class TextManager
{
    private final String _locale;

    private final String _accountId;

    private final Map<String, String> _texts = new HashMap<String, String>();

    private TextManager(Locale locale, ApplicationAccount account)
    {
        _locale = locale.toString();
        _accountId = (account == null) ? null : account.getId();
    }

    /**
     * @param locale Locale of the texts.
     * @param account Account whose texts are read, or null for the texts of all accounts.
     * @return The text manager.
     */
    public static TextManager getInstance(Locale locale, ApplicationAccount account)
    {
        return new TextManager(locale, account);
    }

    /**
     * @param key Key of the text.
     * @return The text, or the key itself when there is none.
     */
    public String getText(String key)
    {
        if (key == null)
        {
            return null;
        }
        return _texts.computeIfAbsent(key, k -> {
            ResultSet rs = JDBCUtil.executeQuery("SELECT text_value FROM text_resource WHERE text_key = ? AND locale IN (?, ?)"
                    + " AND (aa_id = ? OR aa_id IS NULL) ORDER BY NVL2(aa_id, 0, 1), LENGTH(locale) DESC",
                    new Object[] { k, _locale, _locale.split("_")[0], _accountId });
            return (rs.getRowCount() == 0) ? k : rs.getRow(0).getString(0);
        });
    }
}
