/*
 * Top-level DIFF_CONFIG node holding the two Configurations. Its getters cast the stored objects,
 * and its text form shows each configuration's name, or null for an absent side.
 */
package cmg.services.config.diff;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;

import java.util.List;

public class ConfigDiff extends DiffDescriptor
{

    public ConfigDiff(Configuration aConfigA, Configuration aConfigB)
    {
       // Starts with no sub-difference list; add and addAll create one on first use.
       this(aConfigA, aConfigB, null);
    }
    
    public ConfigDiff(Configuration aConfigA, Configuration aConfigB, List<DiffDescriptor> aSubDiffList)
    {
        super(DiffType.DIFF_CONFIG, "", aConfigA, aConfigB,aSubDiffList);
    }

    public Configuration getObjA()
    {
        return (Configuration) super.getObjA();
    }

    public Configuration getObjB()
    {
        return (Configuration) super.getObjB();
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
