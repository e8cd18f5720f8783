package cmg.stdapp.diameter.model;

import java.util.logging.Logger;

/**
 *  This class handles an Enumerated AvpDef in the XML file.
 */
class EnumeratedNode extends Integer32Node
{
    public EnumeratedNode(
        String name,
        int avpCode,
        int vendorId,
        boolean mFlag,
        Logger aLogger)
    {
        super(name, avpCode, vendorId, mFlag, aLogger);
    }

    /**
     * Type 13 distinguishes this node from Integer32Node; all value handling is inherited.
     */
    public int getAvpType() { return 13; }
}
