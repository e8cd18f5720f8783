/*
 * DIFF_PROFILE node pairing two Profiles. Its getters cast the stored objects to Profile, and its
 * text form shows each profile's name, or null for an absent side.
 */
package cmg.services.config.diff;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;

public class ProfileDiff extends DiffDescriptor
{
    public ProfileDiff(String aLabel, Profile aProfileA, Profile aProfileB)
    {
        super(DiffType.DIFF_PROFILE, aLabel, aProfileA, aProfileB,null);
    }

    public Profile getObjA()
    {
        return (Profile) super.getObjA();
    }

    public Profile getObjB()
    {
        return (Profile) super.getObjB();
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
