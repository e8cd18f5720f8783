/*
 * Compares two Configurations and builds a tree of DiffDescriptors showing where they differ. The
 * public diff first pairs configuration profiles by position. It then matches activities by type
 * name and name, and finally compares the traffic control model read from each side's overall
 * properties, wrapping everything it finds in one ConfigDiff. Matched activities go through the
 * private BaseSystem diff, which uses StrictBaseSystemComparator as an equality gate before
 * reporting field, link, position and profile differences. Profiles are compared by reflecting
 * over their public Property fields and comparing serialized values. An empty result is the shared
 * DiffDescriptor.NONE instance, which callers test by identity.
 */
package cmg.services.config.diff;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalProfileException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.NiftyCompareMethods;

import java.awt.Point;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Compares 2 Configurations.
 */
public class ConfigCompare
{

    /**
     * Orders activities by unique id alone.
     */
    Comparator<BaseSystem> activityUniqueIdComparator = new Comparator<BaseSystem>()
    {
        public int compare(BaseSystem a, BaseSystem b)
        {
            return a.getUniqueId().compareTo( b.getUniqueId() );
        }
    };

    /**
     * Orders by type name, then by activity name, so two activities compare equal only when both
     * match. For example, (type X, name b) sorts after (type X, name a) and before anything of
     * type Y. Every sort and binarySearch pairing in this class uses this same ordering, as
     * binarySearch requires.
     */
    Comparator<BaseSystem> activityNameTypeComparator = new Comparator<BaseSystem>()
    {
        public int compare(BaseSystem a, BaseSystem b)
        {
            int c = 0;
            if ((c = a.getType().getName().compareTo( b.getType().getName() )) == 0)
            {
                c = a.getName().compareTo( b.getName() );
            }
            return c;
        }
    };

    /**
     * Orders by activity name alone, ignoring type.
     */
    Comparator<BaseSystem> activityNameComparator = new Comparator<BaseSystem>()
    {
        public int compare(BaseSystem a, BaseSystem b)
        {
            return a.getName().compareTo( b.getName() );
        }
    };

    public ConfigCompare()
    {

    }

    /**
     * Compares two Configurations. If a difference is found a DiffDescriptor is
     * returned that collates the differences in profiles, activities and
     * traffic control model between the 2 Configurations.
     *  
     * @param A The first Configuration.
     * @param B The Configuration to compare to.
     * @return a DiffDescriptor collating the differences. If no differeces are found then DiffDescriptor.NONE is returned.
     * @throws IllegalProfileException if a setup/parsing error occurs.
     */
    public DiffDescriptor diff (Configuration A, Configuration B) throws IllegalProfileException
    {
        // Stays NONE unless at least one sub-difference is collected below.
        DiffDescriptor theDiff = DiffDescriptor.NONE;
        List<DiffDescriptor> theDiffs = new LinkedList<DiffDescriptor>();
        /* do profiles first */
        {
            Profile[] pa = A.getProfiles();
            Profile[] pb = B.getProfiles();
            // Profiles are paired by position while iterating over A's array. B is indexed at the
            // same positions, so B must hold at least as many profiles as A.
            for (int i = 0; i < pa.length; i++)
            {
                theDiffs.addAll( diff( pa[i],pb[i] ) );
            }
        }
        BaseSystem[] theSysArrA = A.getAllSystems();
        BaseSystem[] theSysArrB = B.getAllSystems();
        // Both arrays are sorted with the name-type comparator so the binary searches below work.
        // Activities are paired by type name and name, not by unique id, so a renamed activity
        // shows up as one A-only entry and one B-only entry.
        Arrays.sort( theSysArrA, activityNameTypeComparator );
        Arrays.sort( theSysArrB, activityNameTypeComparator );
        /* Now go through activities */
        {
            int i = 0;
            for (BaseSystem a : theSysArrA)
            {
                // A match goes to the detailed comparison and is recorded only if that returned
                // something other than NONE. No match records an A_ACTIVITY entry holding the
                // A-side activity. If B holds several activities with the same name and type,
                // binarySearch may return any of them.
                if (( i = Arrays.binarySearch( theSysArrB, a, activityNameTypeComparator)) >= 0)
                {
                    BaseSystem b = theSysArrB[i];
                    DiffDescriptor theSysDiff = diff(a, b);
                    if (theSysDiff != DiffDescriptor.NONE)
                    {
                        theDiffs.add(theSysDiff);
                    }
                }
                else
                {
                    theDiffs.add(new DiffDescriptor( DiffType.A_ACTIVITY, "", a, null, null));
                }
            }
            // The second pass only looks for activities present in B alone; matched pairs were
            // already compared in the first pass.
            for (BaseSystem b : theSysArrB)
            {
                if (Arrays.binarySearch( theSysArrA, b, activityNameTypeComparator) < 0)
                {
                    theDiffs.add( new DiffDescriptor( DiffType.B_ACTIVITY, "", b, null, null) );
                }
            }
        }
        /* Now do traffic control state */
        {
            // Each side's overall properties are saved into a fresh IniFile, and only the
            // TrafficControlModel key of the OVERALL_PROPERTIES section is compared. Save failures
            // are swallowed, so the comparison goes ahead with whatever that file then holds for
            // the key.
            IniFile iniFileA = new IniFile();
            IniFile iniFileB = new IniFile();
            try
            {
                A.saveOverallProperties( iniFileA );
            }
            catch (Exception e)
            {
                /* ignore */
            }
            try
            {
                B.saveOverallProperties( iniFileB );
            }
            catch (Exception e)
            {

            }
            String trfcA = iniFileA.getValue( "OVERALL_PROPERTIES", "TrafficControlModel" );
            String trfcB = iniFileB.getValue( "OVERALL_PROPERTIES", "TrafficControlModel" );
            // A difference records the two raw strings in a DIFF_TRAFFIC_CTRL entry.
            if (NiftyCompareMethods.compareStrings( trfcA, trfcB ) != 0)
            {
                theDiffs.add(new DiffDescriptor(DiffType.DIFF_TRAFFIC_CTRL, "", trfcA, trfcB, null));
            }
        }
        // Profile, activity and traffic control entries all become direct children of the one
        // ConfigDiff.
        if (theDiffs.size() > 0)
        {
            theDiff = new ConfigDiff(A, B, theDiffs);
        }
        return theDiff;
    }


    /**
     * Reflects over fields declared directly on the configuration's class, since getDeclaredFields
     * does not return inherited ones, and diffs each pair of Profile-typed fields. Configurations
     * of different classes give an empty list rather than an error. A failed reflective read is
     * rethrown as IllegalProfileException naming the field and both configurations.
     */
    private List<DiffDescriptor> findAndDiffProfiles(Configuration a, Configuration b) throws IllegalProfileException
    {
        List<DiffDescriptor> theDiffs = new LinkedList<DiffDescriptor>();
        if ( a.getClass() == b.getClass() )
        {
            Field[] theFields = a.getClass().getDeclaredFields();
            for (Field theField : theFields)
            {
                if (Profile.class.isAssignableFrom(theField.getType()))
                {
                    Profile p1 = null, p2 = null;
                    try
                    {
                        p1 = (Profile) theField.get(a);
                        p2 = (Profile) theField.get(b);
                    }
                    catch (Exception e)
                    {
                        throw new IllegalProfileException("Failed to get profile " + theField.getName() + " when comparing configurations '" + a.getName() + "' and '" + b.getName() + "'.\n" + e.getMessage());
                    }
                    theDiffs.addAll(diff(p1, p2));
                }
            }
        }
        return theDiffs;
    }

    /**
     * Compares two activities, down to their profiles' property values.
     * @param a The activity to be compared.
     * @param b The other activity to compare.
     * @throws IllegalProfileException
     */
    private DiffDescriptor diff(BaseSystem a, BaseSystem b) throws IllegalProfileException
    {
        // When the strict comparator returns 0, the activities count as identical and NONE is
        // returned without building any detail.
        DiffDescriptor theActivityDiff = DiffDescriptor.NONE;
        StrictBaseSystemComparator theCmp = new StrictBaseSystemComparator();
        if (theCmp.compare(a, b) != 0)
        {
            // Each reported field is added as a BeanDiff child named after the field; the type
            // entry holds the two type names.
            theActivityDiff = new ActivityDiff("",a, b);
            if (NiftyCompareMethods.compare(a.getUniqueId(), b.getUniqueId()) != 0)
            {
                theActivityDiff.add("uniqueId", a.getUniqueId(), b.getUniqueId());
            }
            if (a.getName().compareTo( b.getName()) != 0)
            {
                theActivityDiff.add( "name", a.getName(), b.getName());
            }
            if (NiftyCompareMethods.compareObjects( a.getType(), b.getType()) != 0)
            {
                theActivityDiff.add("type", a.getType().getName(), b.getType().getName());
            }
            /* Sort out whether any links differ. */
            {
                // Outgoing connections are cloned before sorting, so the sort reorders only the
                // copies and not the arrays the settings return. Links are matched by the target's
                // type name and name. A target missing from B becomes an A_LINK entry, and a
                // target missing from A becomes a B_LINK entry.
                BaseSystem[] outOfA = a.getSettings().getOutConnections().clone();
                BaseSystem[] outOfB = b.getSettings().getOutConnections().clone();
                Arrays.sort( outOfA, activityNameTypeComparator );
                Arrays.sort( outOfB, activityNameTypeComparator );
                for (BaseSystem linkA : outOfA)
                {
                    if (Arrays.binarySearch( outOfB, linkA, activityNameTypeComparator) < 0)
                    {
                       theActivityDiff.add(new LinkDiff(linkA.getName(), null));
                    }
                }
                for (BaseSystem linkB : outOfB)
                {
                    if (Arrays.binarySearch( outOfA, linkB, activityNameTypeComparator) < 0)
                    {
                       theActivityDiff.add(new LinkDiff(null, linkB.getName()));
                    }
                }
            }
            // Position and profiles are compared only when the types agree on identity, category,
            // display type and activity. For activities whose types differ, these details are not
            // reported.
            if (NiftyCompareMethods.compareObjects( a.getType(), b.getType()) == 0 &&
                (a.getType().getCategory() - b.getType().getCategory() == 0) &&
                (NiftyCompareMethods.compare( a.getType().getDisplayType(), b.getType().getDisplayType()) == 0) &&
                (NiftyCompareMethods.compare(a.getType().getActivity(), b.getType().getActivity()) == 0))
            {
                // A position difference is stored as two java.awt.Point values under the name
                // position, for example (10,20) against (10,25).
                if ((a.xPosition - b.xPosition != 0) || (a.yPosition - b.yPosition != 0))
                {
                    theActivityDiff.add( new BeanDiff("position", new Point(a.xPosition, a.yPosition), new Point(b.xPosition, b.yPosition)) );
                }
                Profile[] p1 = a.getProfiles();
                Profile[] p2 = b.getProfiles();
                // Profiles are paired by index, up to the shorter of the two.
                for (int i = 0; i < p1.length && i < p2.length; i++)
                {
                    theActivityDiff.addAll( diff( p1[i], p2[i] ) ) ;
                }
            }
        }
        // The strict comparator weighs things that may add no entry here, so a nonzero strict
        // result can still leave this node empty. An empty node is replaced by NONE, so callers
        // see the same result as for identical activities.
        if (!theActivityDiff.gotDiffs())
        {
            theActivityDiff = DiffDescriptor.NONE;
        }
        return theActivityDiff;
    }


    /**
     * Compares two profiles down to property values.
     * Uses reflection to enumerate the properties.
     * Compares the serialized property values.
     * @param a
     *            OM profile to be compared.
     * @param b
     *            The other OM profile to compare.
     * @return A List of DiffDescriptors returned from property compares.
     * @throws IllegalProfileException
     */
    private List<DiffDescriptor> diff(Profile a, Profile b) throws IllegalProfileException
    {
        List<DiffDescriptor> theDiffs = new LinkedList<DiffDescriptor>();
        // Both profiles must be of the same concrete class; otherwise IllegalProfileException
        // names both sides. getFields returns public fields, inherited ones included, unlike the
        // declared-fields scan used for configurations.
        if (a.getClass() == b.getClass())
        {
            Field[] theFields = a.getClass().getFields(); 
            for (Field theField : theFields)
            {
                if (Property.class.isAssignableFrom( theField.getType() ))
                {
                    Property p1 = null, p2 = null;
                    try
                    {
                        p1 = (Property)theField.get(a);
                        p2 = (Property)theField.get(b);
                    }
                    catch (Exception e)
                    {
                        throw new IllegalProfileException("Failed to get property " + theField.getName() + " when comparing " + a.getName() + " profiles.\n" + e.getMessage());
                    }
                    // If compareObjects reports the two properties as different and one side is
                    // null, the comparison is aborted. If it reports them as different and neither
                    // side is null, nothing is recorded. Serialized values are compared only in
                    // the else branch.
                    if (NiftyCompareMethods.compareObjects(p1, p2) != 0)
                    {
                        if (p1 == null)
                        {
                            throw new IllegalProfileException("Profile A was null when comparing " + a.getName() + " profiles.");
                        }
                        else if (p2 == null)
                        {
                            throw new IllegalProfileException("Profile B was null when comparing " + a.getName() + " profiles.");
                        }
                    }
                    else
                    {
                        try
                        {
                            // Serialized strings decide equality. The label is the profile's short
                            // class name, a dot and the field name, for example P.timeout;
                            // Modification later splits it at the first dot.
                            if (NiftyCompareMethods.compare(p1.serialize(), p2.serialize()) != 0)
                            {
                                theDiffs.add( new PropertyDiff(a.getClassShortName()+"."+theField.getName(), p1, p2) );
                            }
                        }
                        catch (SetPropertyValueException e)
                        {
                            // Serialization failures surface as IllegalProfileException carrying
                            // the original message.
                            throw new IllegalProfileException(e.getMessage());
                        }
                    }
                }
            }
        }
        else
        {
            throw new IllegalProfileException("Mismatching Profile types \nA : " + a.getName() + " : " + a.getClass().getName() + 
            		                          "\nB : " + b.getName() + " : " + b.getClass().getName());
        }
        return theDiffs;
    }

}
