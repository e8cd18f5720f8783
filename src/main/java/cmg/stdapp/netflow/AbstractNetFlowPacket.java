package cmg.stdapp.netflow;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.logging.Logger;

/**
 * One datagram of a NetFlow exporter, of the version that the subclass reads: its bytes, their
 * count, the address of the exporting router and the collector that received it.
 */
public abstract class AbstractNetFlowPacket {
	protected final byte[] inMsg;
	protected final int msgLength;
	protected final InetAddress routerAddr;
	protected final NetflowCollector collector;

	protected AbstractNetFlowPacket(NetflowRemoteData data, NetflowCollector collector) {
		this.inMsg = data.getMsg();
		this.msgLength = data.getLength();
		this.routerAddr = data.getAddress();
		this.collector = collector;
	}

	/**
	 * @return one map event per flow record of the datagram
	 */
	public abstract Enumeration<MapEvent> decode(Logger logger, EventFactory factory) throws IOException;
}
