/*
 * Decodes NetFlow version 1, 5 and 7 datagrams. It re-reads the version byte from the inherited
 * inMsg and builds a FlowDatagram for that version, whose decode produces the events. Any other
 * version is logged at info level and gives a null result.
 */
package cmg.stdapp.netflow;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Logger;

/**
 * This class represents a netflow message.
 *
 */
public class NetflowMsg extends AbstractNetFlowPacket {
    @Override
    public Enumeration<MapEvent> decode(Logger logger, EventFactory factory)
            throws IOException {

        FlowDatagram flowData = null;
        // Same byte the factory switched on, so in practice only 1, 5 or 7 reach here.
        int versionNb = inMsg[1];

        switch (versionNb) {
        case 1:
            flowData = new FlowDatagram(inMsg, 1);
            break;
        case 5:
            flowData = new FlowDatagram(inMsg, 5);
            break;
        case 7:
            flowData = new FlowDatagram(inMsg, 7);
            break;
        default:
            logger.info("Netflow version number not supported");
            break;
        }
        Enumeration<MapEvent> result = null;
        // Stays null for an unsupported version, so callers must handle a null enumeration.
        if (flowData != null) {

            result = flowData.decode(factory);

        }
        return result;
    }

    public NetflowMsg(NetflowRemoteData msg, NetflowCollector collector) {
        // The super constructor gets the message and null as its second argument.
        super(msg, null);

    }

}
