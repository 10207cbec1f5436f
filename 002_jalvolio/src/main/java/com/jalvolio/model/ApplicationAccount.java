/*
 * Holds an account id; its get and set pair makes id the only attribute of the definition fetched
 * when the class initialises.
 */
package com.jalvolio.model;

import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;

/**
 * A customer account of the application (table application_account).
 */
public class ApplicationAccount
{
    /**
     * The cast is unchecked because getType returns a wildcard definition.
     */
    @SuppressWarnings("unchecked")
    public static final BusinessObjectDefinition<ApplicationAccount> DEFINITION =
        (BusinessObjectDefinition<ApplicationAccount>)MetadataManager.getInstance().getType(ApplicationAccount.class.getName());

    private String _id;

    public String getId()
    {
        return _id;
    }

    public void setId(String id)
    {
        _id = id;
    }
}
