package com.jalvolio.model;

import com.jalvolio.i18n.Message;
import com.jalvolio.metadata.Attribute;
import com.jalvolio.metadata.BusinessObjectDefinition;
import com.jalvolio.metadata.MetadataManager;
import com.jalvolio.or.Persistent;

import java.util.Date;

/**
 * A record of a change of an attribute of an object, with an optional comment.
 */
public class FieldTracking
    extends Persistent
{
    @SuppressWarnings("unchecked")
    public static final BusinessObjectDefinition<FieldTracking> DEFINITION =
        (BusinessObjectDefinition<FieldTracking>)MetadataManager.getInstance().getType(FieldTracking.class.getName());

    public static final Attribute OBJECT = DEFINITION.getAttribute("object");
    public static final Attribute ATTRIBUTE_NAME = DEFINITION.getAttribute("attributeName");
    public static final Attribute OLD_VALUE = DEFINITION.getAttribute("oldValue");
    public static final Attribute NEW_VALUE = DEFINITION.getAttribute("newValue");
    public static final Attribute COMMENTS = DEFINITION.getAttribute("comments");
    public static final Attribute TRACKING_DATE = DEFINITION.getAttribute("trackingDate");

    /**
     * Creates an unsaved record of a change.
     * @param object The changed object.
     * @param attribute The changed attribute.
     * @param oldValue The value before.
     * @param newValue The value after.
     * @return The record.
     */
    public static FieldTracking createTrackingForUpdate(Persistent object, Attribute attribute, String oldValue, String newValue)
    {
        FieldTracking tracking = new FieldTracking();
        tracking.setObject(object);
        tracking.setAttributeName(attribute.getName());
        tracking.setOldValue(oldValue);
        tracking.setNewValue(newValue);
        tracking.setTrackingDate(new Date());
        return tracking;
    }

    /**
     * Creates an unsaved record of a change with the reason for it.
     * @param comments Reason for the change; may be null.
     * @return The record.
     */
    public static FieldTracking createTrackingForUpdate(Persistent object, Attribute attribute, String oldValue, String newValue,
            Message comments)
    {
        FieldTracking tracking = createTrackingForUpdate(object, attribute, oldValue, newValue);
        tracking.setComments((comments == null) ? null : comments.getTranslatedText());
        return tracking;
    }

    public Persistent getObject()
    {
        return (Persistent)getValue(OBJECT, false);
    }

    public void setObject(Persistent object)
    {
        setValue(OBJECT, object, false);
    }

    public String getAttributeName()
    {
        return (String)getValue(ATTRIBUTE_NAME, false);
    }

    public void setAttributeName(String attributeName)
    {
        setValue(ATTRIBUTE_NAME, attributeName, false);
    }

    public String getOldValue()
    {
        return (String)getValue(OLD_VALUE, false);
    }

    public void setOldValue(String oldValue)
    {
        setValue(OLD_VALUE, oldValue, false);
    }

    public String getNewValue()
    {
        return (String)getValue(NEW_VALUE, false);
    }

    public void setNewValue(String newValue)
    {
        setValue(NEW_VALUE, newValue, false);
    }

    public String getComments()
    {
        return (String)getValue(COMMENTS, false);
    }

    public void setComments(String comments)
    {
        setValue(COMMENTS, comments, false);
    }

    public Date getTrackingDate()
    {
        return (Date)getValue(TRACKING_DATE, false);
    }

    public void setTrackingDate(Date trackingDate)
    {
        setValue(TRACKING_DATE, trackingDate, false);
    }
}
