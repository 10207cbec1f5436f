/*
 * Reads and writes a user's name and preferred currency through attributes looked up by name in
 * the class's definition; toDisplay shows the username.
 */
package com.jalvolio.model.mdm;

import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;
import com.jalvolio.or.Persistent;

/**
 * A user of the application.
 */
public class ApplicationUser
    extends Persistent
{
    /**
     * Must stay above the attribute constants, since static fields initialise in text order and
     * those constants read DEFINITION.
     */
    public static final BusinessObjectDefinition<?> DEFINITION = MetadataManager.getInstance().getType(ApplicationUser.class.getName());

    public static final Attribute USERNAME = DEFINITION.getAttribute("username");
    public static final Attribute CURRENCY_PREFERENCE = DEFINITION.getAttribute("currencyPreference");

    public String getUsername()
    {
        return (String)getValue(USERNAME, false);
    }

    public void setUsername(String username)
    {
        setValue(USERNAME, username, false);
    }

    /**
     * Currency here is the master data class of this package, not com.jalvolio.model.Currency.
     */
    public Currency getCurrencyPreference()
    {
        return (Currency)getValue(CURRENCY_PREFERENCE, false);
    }

    public void setCurrencyPreference(Currency currencyPreference)
    {
        setValue(CURRENCY_PREFERENCE, currencyPreference, false);
    }

    /**
     * @return The username.
     */
    @Override
    public String toDisplay()
    {
        return getUsername();
    }
}
