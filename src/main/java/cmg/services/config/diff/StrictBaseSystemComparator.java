package cmg.services.config.diff;

import cmg.services.config.ProfileComparator;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.util.NiftyCompareMethods;

import java.util.Comparator;

/**
 * Strict comparator for BaseSystems, used by ConfigCompare.
 */
public class StrictBaseSystemComparator extends NiftyCompareMethods implements Comparator<BaseSystem>
{
    
    public StrictBaseSystemComparator()
    {
        
    }

    /**
     * Orders by unique id, type, display type, type name, activity, name, category, x, then y.
     * Profiles are compared only when all of these are equal.
     */
    @Override
    public int compare(BaseSystem o1, BaseSystem o2)
    {
        int cmp = 0;
        // Two nulls count as equal.
        if (o1 == null && o2 == null)
        {
            cmp = 0;
        }
        else if ((cmp = compare(o1.getUniqueId(), o2.getUniqueId())) == 0 &&
                 (cmp = compareObjects(o1.getType(), o2.getType())) ==0 &&
                 (cmp = compare(o1.getType().getDisplayType(), o2.getType().getDisplayType())) ==0 &&
                 (cmp = compare(o1.getType().getName(), o2.getType().getName())) ==0 &&
                 (cmp = compare(o1.getType().getActivity(), o2.getType().getActivity())) ==0  &&
                 (cmp = compare(o1.getName(), o2.getName())) == 0 &&
                 (cmp = o1.getType().getCategory() - o2.getType().getCategory()) == 0 &&
                 (cmp = (o1.xPosition - o2.xPosition)) == 0 &&
                 (cmp = (o1.yPosition - o2.yPosition)) == 0 )
        {
            Profile[] p1 = o1.getProfiles();
            Profile[] p2 = o2.getProfiles();
            Comparator<Profile> theComparator = new ProfileComparator();
            // Stops at the first profile pair that differs, leaving that result in cmp. If all shared
            // profiles are equal, the system with fewer profiles orders first.
            for (int i = 0; i < p1.length && i < p2.length && (cmp = theComparator.compare(p1[i],p2[i])) == 0; i++)
            /* nothing here, just checking whilst compare is zero, when it returns non zero cmp holds that value and the loop exits. */
            {
                
            }
            if (cmp == 0)
            {
                cmp = p1.length - p2.length;
            }
        }
        // Clamps the result to -1, 0 or 1. For example, x positions 10 and 3 give 7, which is
        // returned as 1.
        return (cmp > 1) ? 1 : (cmp < -1) ? -1: cmp;
    }

}
