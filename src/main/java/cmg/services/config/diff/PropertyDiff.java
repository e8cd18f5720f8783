/*
 * DIFF_PROPERTY node pairing two Properties. ConfigCompare builds one for each property whose
 * serialized values differ, and Modification reads them back. Each side's text form is the
 * property name, a colon and the serialized value.
 */
package cmg.services.config.diff;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;

public class PropertyDiff extends DiffDescriptor
{

    public PropertyDiff(String aLabel, Property aPropA, Property aPropB)
    {
        super(DiffType.DIFF_PROPERTY, aLabel, aPropA, aPropB,null);
    }

    public Property getObjA()
    {
        return (Property) super.getObjA();
    }

    public Property getObjB()
    {
        return (Property) super.getObjB();
    }

    protected String aAsString()
    {
        if (getObjA() == null)
        {
            return null;
        }
        // A SetPropertyValueException from serialize leaves the value empty, so the side still
        // prints as the name followed by a colon instead of failing toString.
        String value = "";
        try
        {
            value = getObjA().serialize();
        }
        catch (SetPropertyValueException e)
        {
            // just use empty string
        }
        return (getObjA() != null) ? (getObjA().getName() + ":" + value) : null;
    }

    protected String bAsString()
    {
        if (getObjB() == null)
        {
            return null;
        }
        String value = "";
        try
        {
            value = getObjB().serialize();
        }
        catch (SetPropertyValueException e)
        {
            // just use empty string
        }
        return (getObjB() != null) ? (getObjB().getName() + ":" + value) : null;
    }
}
