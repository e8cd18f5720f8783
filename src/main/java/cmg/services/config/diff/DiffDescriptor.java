package cmg.services.config.diff;

import java.util.LinkedList;
import java.util.List;

/**
 * Intended to describe the difference between objects that have been compared.
 * The intended use of this class is to hold differences detected by an earlier
 * compare of Configurations.
 * 
 * A DiffDescriptor is itself either a leaf or a branch node containing leaf nodes
 * so need to be traversed down to details.
 *
 */
public class DiffDescriptor
{
    /**
     * This instance is shared. Anything added to it would show up in every result that returns
     * NONE.
     */
    public static final DiffDescriptor NONE  = new DiffDescriptor( DiffType.NONE, "NONE", null, null, null );

    protected DiffType diffType              = null;
    protected String name                    = null;
    protected Object objA                    = null;
    protected Object objB                    = null;
    /**
     * Stays null until the first add or addAll, or when the constructor is given null.
     */
    List<DiffDescriptor> subDiffs            = null;

    public DiffDescriptor(DiffType aDiffType, String aName, Object anObjA, Object anObjB, List<DiffDescriptor> aSubDiffList)
    {
        diffType = aDiffType;
        name     = aName;
        objA     = anObjA;
        objB     = anObjB;
        subDiffs = aSubDiffList;
    }
    
    /**
     * Defaults to DIFF_PROPERTY.
     */
    public DiffDescriptor(String name, Object a, Object b )
    {
        this (DiffType.DIFF_PROPERTY, name, a, b, null);
    }
    
    public String toString()
    {
        // Header lines give type, name and the two values separated by a tab, followed by each
        // sub-difference.
        StringBuffer theBuf = new StringBuffer();
        theBuf.append(diffType).append('\n').append(name).append('\n')
             .append(aAsString()).append('\t').append(bAsString());
        if (subDiffs != null)
        {
            for (DiffDescriptor d : subDiffs)
            {
                d.subDiffToString(theBuf, diffType, "");
            }
        }
        return theBuf.toString();
    }

    /**
     * Stringifies objA
     * By default just returns String.valueOf(objA) but can be overridden to go
     * deeper into the objects in objA.
     */
    protected String aAsString()
    {
        return String.valueOf( getObjA() );
    }
    /**
     * Stringifies objB
     * By default just returns String.valueOf(objB) but can be overridden to go
     * deeper into the objects in objB.
     */
    protected String bAsString()
    {
        return String.valueOf( getObjB() );
    }

    /**
     * Appends this sub difference and its own sub differences to the buffer.
     * @param theBuf
     * @param aPrevDiffType
     * @param aPrefix
     */
    protected void subDiffToString(StringBuffer theBuf, DiffType aPrevDiffType, String aPrefix)
    {
        String thePrefix = aPrefix;
        // A type header and a two-space indent are added only when this node's type differs from
        // its parent's. For example, a DIFF_PROPERTY under a DIFF_ACTIVITY with prefix "" prints
        // "DIFF_PROPERTY", then its lines indented by two spaces.
        if (!aPrevDiffType.equals(diffType))
        {
            thePrefix = aPrefix + "  "; // indent 2
            theBuf.append('\n').append(aPrefix).append(diffType); // indent 0 added
        }
        theBuf.append('\n')
              .append(thePrefix).append(name).append('\n')
              .append(thePrefix).append(aAsString()).append('\t').append(bAsString());
        if (subDiffs != null && subDiffs.size() > 0)
        {
            theBuf.append('\n');
            for (DiffDescriptor d : subDiffs)
            {
                d.subDiffToString(theBuf, diffType, thePrefix);
            }
        }
    }

    public void add(DiffDescriptor diffDescriptor)
    {
        if (subDiffs == null)
        {
            subDiffs = new LinkedList<DiffDescriptor>();
        }
        subDiffs.add(diffDescriptor);
    }
    
    /**
     * Returns null when nothing has been added.
     */
    public List<DiffDescriptor> getDiffs()
    {
        return subDiffs;
    }
    
    public boolean gotDiffs()
    {
        return subDiffs != null && subDiffs.size() > 0;
    }

    public Object getObjA()
    {
        return objA;
    }

    public Object getObjB()
    {
        return objB;
    }

    public DiffType getType()
    {
        return diffType;
    }

    public String getName()
    {
        return name;
    }

    /**
     * A null list is ignored and false is returned.
     */
    public boolean addAll(List<DiffDescriptor> diff)
    {
        if (diff != null)
        {
            if (subDiffs == null)
            {
                subDiffs = new LinkedList<DiffDescriptor>();
            }
            return subDiffs.addAll(diff);
        }
        return false;
    }

    /**
     * Wraps the pair in a BeanDiff under the given name.
     */
    public void add(String name, Object object, Object object2)
    {
      if (subDiffs == null)
      {
          subDiffs = new LinkedList<DiffDescriptor>();
      }
      subDiffs.add(new BeanDiff(name, object, object2));
    }
}
