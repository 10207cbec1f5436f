package com.jalvolio.ui.table;

import com.jalvolio.exception.RMException;
import com.jalvolio.or.Persistent;
import com.jalvolio.ui.app.Application;

/**
 * Refreshes the tables that the running application has open.
 */
public final class TableUtil
{
    private TableUtil()
    {
    }

    /**
     * Refreshes the tables listing objects of an object's type.
     * @param object The object.
     * @throws RMException For an error to be handled by the user.
     */
    public static void updateTables(Persistent object)
        throws RMException
    {
        Application application = Application.getInstance();
        if (application != null)
        {
            application.refresh(object.getDefinition());
        }
    }
}
