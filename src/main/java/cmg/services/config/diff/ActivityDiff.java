/*
 * Wraps two compared activities (BaseSystem) as a DIFF_ACTIVITY node. Its text form shows each
 * activity's name, or null for an absent side.
 */
package cmg.services.config.diff;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

public class ActivityDiff extends DiffDescriptor 
{
    public ActivityDiff(String aContext, BaseSystem aBaseSystemA, BaseSystem aBaseSystemB)
    {
        // No sub-differences are passed here; ConfigCompare attaches them afterwards through add
        // and addAll.
        super(DiffType.DIFF_ACTIVITY, aContext, aBaseSystemA, aBaseSystemB,null);
    }

    public BaseSystem getObjA()
    {
        return (BaseSystem) super.getObjA();
    }

    public BaseSystem getObjB()
    {
        return (BaseSystem) super.getObjB();
    }

    protected String aAsString()
    {
        return (getObjA() != null) ? getObjA().getName() : null;
    }

    protected String bAsString()
    {
        return (getObjB() != null) ? getObjB().getName() : null;
    }
}
