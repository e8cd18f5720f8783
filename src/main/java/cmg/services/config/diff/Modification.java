/*
 * Flattens a configuration diff tree into a list of property changes. Each change records the
 * configuration, activity, profile and field names together with the serialized old and new
 * values. getPropertyModifications walks exactly two levels, from the DIFF_CONFIG root to
 * DIFF_ACTIVITY children to their DIFF_PROPERTY children. It builds one Modification per property
 * entry whose A side is a Property. The immutable results expose their values both as public final
 * fields and through getters.
 */
package cmg.services.config.diff;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds details of a property modification. 
 *
 */
public class Modification
{
    public final String activityName;
    public final String profileName;
    public final String fieldName;
    public final String oldSerializedValue;
    public final String newSerializedValue;
    public final String configName;
    
    /**
     * The new value parameter comes before the old one, and the constructor assigns them in that
     * order.
     */
    Modification(String aConfig,
                 String anActivity,
                 String aProfile, 
                 String aField, 
                 String aNewValue, 
                 String anOldValue)
    {
      configName = aConfig;
      activityName = anActivity;
      profileName = aProfile;
      fieldName = aField;
      oldSerializedValue = anOldValue;
      newSerializedValue = aNewValue;
    }

    /**
     * @return the activityName
     */
    public final String getActivityName()
    {
        return activityName;
    }

    /**
     * @return the profileName
     */
    public final String getProfileName()
    {
        return profileName;
    }

    /**
     * @return the fieldName
     */
    public final String getFieldName()
    {
        return fieldName;
    }

    /**
     * @return the oldSerializedValue
     */
    public final String getOldSerializedValue()
    {
        return oldSerializedValue;
    }

    /**
     * @return the newSerializedValue
     */
    public final String getNewSerializedValue()
    {
        return newSerializedValue;
    }

    /**
     * @return the configName
     */
    public final String getConfigName()
    {
        return configName;
    }
    
    public static List<Modification> getPropertyModifications(DiffDescriptor theDiff) throws RuntimeProfileChangedException
    {
        List<Modification> theMods = new LinkedList<Modification>();
        Modification theMod = null;
        // Anything other than a DIFF_CONFIG root with children yields an empty list. Only
        // DIFF_ACTIVITY children are explored, so property entries that ConfigCompare adds
        // directly under the root for configuration-level profiles produce no Modification.
        // BeanDiff and LinkDiff entries under an activity are skipped by the type and instanceof
        // checks.
        if (theDiff.getType() == DiffType.DIFF_CONFIG && theDiff.gotDiffs())
        {
            for (DiffDescriptor d : theDiff.getDiffs())
            {
                if (d.getType() == DiffType.DIFF_ACTIVITY && d.gotDiffs())
                {
                    for (DiffDescriptor p : d.getDiffs())
                    {
                        if (d.getObjA() instanceof BaseSystem &&
                            p.getType() == DiffType.DIFF_PROPERTY &&
                            p.getObjA() != null && p.getObjA() instanceof Property)
                        {
                            String thePropField = p.getName();
                            int idx = thePropField.indexOf( '.' ); 
                            // The label must contain a dot that is neither first nor last, and it
                            // is split at the first dot. So P.f gives profile P and field f, and
                            // P.f.g gives field f.g, while Pf, .f or P. raise
                            // RuntimeProfileChangedException.
                            if (idx != -1 && idx != 0 && idx != thePropField.length() - 1)
                            {
                                try
                                {
                                    
                                    // The activity name comes from the B side. A's serialized
                                    // value is stored as the new value and B's as the old value.
                                    // The configuration name is the root descriptor's name.
                                    theMod = new Modification( theDiff.getName(),
                                                               ((BaseSystem)d.getObjB()).getName(), 
                                                               thePropField.substring(0,idx), 
                                                               thePropField.substring(thePropField.indexOf('.')+1), 
                                                               ((Property)p.getObjA()).serialize(),
                                                               ((Property)p.getObjB()).serialize());
                                    theMods.add( theMod );
                                }
                                catch (SetPropertyValueException e)
                                {
                                    // Serialization failures are rethrown as
                                    // RuntimeProfileChangedException with the same message.
                                    throw new RuntimeProfileChangedException(e.getMessage());
                                }
                            }
                            else
                            {
                                throw new RuntimeProfileChangedException(thePropField + " is not a valid property id.");
                            }
                        }
                    }
                }
            }
        }
        return theMods;
    }
}
