/*
 * Records one named pair of plain values as a DIFF_BEAN leaf.
 */
package cmg.services.config.diff;

public class BeanDiff extends DiffDescriptor
{
    public BeanDiff(String aLabel, Object aBeanA, Object aBeanB)
    {
        super(DiffType.DIFF_BEAN,aLabel, aBeanA, aBeanB,null);
    }
}
