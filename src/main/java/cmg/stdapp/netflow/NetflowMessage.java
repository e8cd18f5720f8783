/*
 * Contract for a received NetFlow datagram: it turns its bytes into an enumeration of MapEvent
 * objects built with the given factory.
 */
package cmg.stdapp.netflow;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Logger;

public interface NetflowMessage {

    public Enumeration<MapEvent> decode(Logger logger, EventFactory factory)
            throws IOException;

}
