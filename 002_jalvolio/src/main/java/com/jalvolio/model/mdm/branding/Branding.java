package com.jalvolio.model.mdm.branding;

/**
 * The branding properties of an account.
 */
public enum Branding
{
    /**
     * Name of the product shown to the account's users.
     */
    PRODUCT_NAME_SSM,

    /**
     * Title of the browser window.
     */
    BROWSER_TITLE_SSM;

    /**
     * @return The name of the property, as stored in branding.prop_name.
     */
    public String getName()
    {
        return name();
    }
}
