package cmg.services.config.diff;

/**
 * A link difference between 2 BaseSystems.
 * A simple String holds the name of the BaseSystem on either A or B. 
 *
 */
public class LinkDiff extends DiffDescriptor
{
 

    public LinkDiff(String aBaseSystemNameA, String aBaseSystemNameB)
    {
        // The type has to be chosen in the super call, so validation follows it. A name on A only
        // gives A_LINK; any other combination gives B_LINK.
        super (((aBaseSystemNameA != null && aBaseSystemNameB == null) ? DiffType.A_LINK : DiffType.B_LINK),"",aBaseSystemNameA, aBaseSystemNameB,null);
        // Exactly one of the two names must be non-null.
        if ((aBaseSystemNameA == null && aBaseSystemNameB == null ) ||
            (aBaseSystemNameA != null && aBaseSystemNameB != null))
        {
            throw new IllegalArgumentException("Link differences can only be either A or B, not both or none. A("+aBaseSystemNameA+") B("+aBaseSystemNameB+")");
        }
    }
}
