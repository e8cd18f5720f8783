/*
 * A data transfer request that pairs the fixed header with a data body and lets callers flag the
 * request as a duplicate through a single command attribute.
 */
package cmg.protocols.gtpp.requests;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.gtpattributes.GTPAttribute;
import cmg.protocols.gtpp.gtpie.AbstractGTPInformationElement;
import cmg.protocols.gtpp.gtpie.GTPPIEKey;
import cmg.protocols.gtpp.packets.GTPDataPacket;
import cmg.protocols.gtpp.packets.GTPHeaderPacket;

import java.util.logging.Logger;

/**
 * GTP Data Transfer Request
 * 
 *
 */
public class GTPDataTransferRequest extends AbstractGTPSignallingMessage
{

    /**
     * @param logger
     */
    public GTPDataTransferRequest(Logger logger)
    {
        super("DataTransferRequest", logger);
        header = new GTPHeaderPacket();
        packet = new GTPDataPacket();
    }

    public void markAsDuplicate()
    {
        GTPPIEKey gtppieKey = new GTPPIEKey(126, false);
        AbstractGTPInformationElement informationElement = getProtocolPacket().getIncomingInformationElementByType(
                gtppieKey);
        GTPAttribute attribute = informationElement.getAttributeByAttributeName("GTPPacketTransferCommand");
        // Sets the command to 2 in one byte, the value isRequestMarkedDuplicate tests. Re-encoding
        // afterwards is needed because getPacketProtocolBytes returns the stored body bytes, not a
        // fresh encoding.
        attribute.setValue(GTPUtil.convertIntToByteArray(2, 1));
        getProtocolPacket().encode();
    }

    public boolean isRequestMarkedDuplicate()
    {
        // Both methods need the body to hold an element registered under type 126 without the
        // repeat flag.
        GTPPIEKey gtppieKey = new GTPPIEKey(126, false);
        AbstractGTPInformationElement informationElement = getProtocolPacket().getIncomingInformationElementByType(
                gtppieKey);
        GTPAttribute attribute = informationElement.getAttributeByAttributeName("GTPPacketTransferCommand");

        if (attribute.getIntValue() == 2)
            return true;

        return false;
    }

}
