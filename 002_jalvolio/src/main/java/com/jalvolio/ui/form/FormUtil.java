package com.jalvolio.ui.form;

import com.jalvolio.exception.RMException;
import com.jalvolio.metadata.Attribute;
import com.jalvolio.or.Persistent;
import com.jalvolio.ui.app.Application;

import java.util.List;

/**
 * Refreshes the forms that the running application has open.
 */
public final class FormUtil
{
    private FormUtil()
    {
    }

    /**
     * Refreshes the forms showing an object.
     * @param object The object.
     * @throws RMException For an error to be handled by the user.
     */
    public static void updateForms(Persistent object)
        throws RMException
    {
        Application application = Application.getInstance();
        if (application != null)
        {
            application.refresh(object);
        }
    }

    /**
     * Refreshes the tab of an object's form that lists a related collection.
     * @param object The object, or null.
     * @param attribute The collection shown in the tab.
     */
    public static void updateRelatedTabTable(Persistent object, Attribute attribute)
    {
        Application application = Application.getInstance();
        if ((application != null) && (object != null))
        {
            application.refresh(List.of(object, attribute));
        }
    }
}
