/*
 * Listens for NetFlow export datagrams on a configured UDP port and turns each flow record into a
 * transaction. localInitialize reads the profile, opens the socket with a one-second receive
 * timeout and starts a CollectorThread. That thread receives a datagram, has NetflowMessageFactory
 * build a packet object from it, decodes it into MapEvents, stamps each event with the sender's
 * address and hands it to executeTransaction. The template, stored-record and expiry maps exist
 * only when both the v9 license and the version9 option are set. The collector itself is passed to
 * the factory and to TemplateExpiryThread. localCleanup stops the threads, closes the socket and
 * drops those maps.
 */
package cmg.stdapp.netflow;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapOutput;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.netflow.NetflowCollProfile;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class NetflowCollector extends AbstractInitialActivity implements
		MapOutput, ServiceInitiator
{

	/**
	 * Receive buffer size in bytes. DatagramPacket discards the bytes of any longer datagram that
	 * do not fit.
	 */
	private static final int DATAGRAM_PACKET_LENGTH = 5000;

	/**
	 * Parameter name under which each MapEvent carries the sending router's address;
	 * executeTransaction reads it back.
	 */
	private static final String sourceHost = "sourceHostName";

	private DatagramSocket netSocket;

	private int udpPort;

	/**
	 * Socket timeout in milliseconds. receive returns at least once a second, so the collector
	 * thread can notice terminate.
	 */
	private static final int TIMEOUTTIME = 1000;

	private Logger myLogger;

	private CollectorThread collectorThread;

	private NetflowCollProfile config;

	private TemplateExpiryThread templateExpiryThread;
	
	/**
	 * v9 state maps, keyed first by a String and then by a Long. They remain null unless v9 was
	 * enabled at initialization, so anything using the getters must allow for null.
	 */
	private Map<String, Map<Long, Records>> activeTemplateRecords;
	private Map<String, Set<Long>> discardedTemplateRecords;
	private Map<String, Map<Long, List<byte[]>>> storedDataRecords;
	/**
	 * A LinkedHashMap, so its entries iterate in insertion order.
	 */
	private LinkedHashMap<TemplatePacketCounter, Long> templateExpiryCounters;
	
	/**
	 * Volatile, so a write from one thread is seen by the others. It is reset to 0 on each
	 * initialization.
	 */
	public volatile int lastPacketReceived = 0;


	/**
	 * Opens the UDP socket and starts the collector thread, plus the
	 * template expiry thread when NetFlow v9 template refresh is configured.
	 */
	

	protected void localInitialize() throws ActivitySetupException
	{
		myLogger = getLogger();
		config = (NetflowCollProfile) getSystem().getProfile(
				ActivityProfile.class);

		udpPort = config.port.getIntValue();
		lastPacketReceived = 0;
		
		// The maps are created only when the license flag and the version9 option are both true.
		if(config.isNetflowV9LicenseAvailable == true && config.version9.getBooleanValue()){
			activeTemplateRecords = new HashMap<String, Map<Long, Records>>();
			discardedTemplateRecords = new HashMap<String, Set<Long>>();
			storedDataRecords = new HashMap<String, Map<Long, List<byte[]>>>();
			templateExpiryCounters =  new LinkedHashMap<TemplatePacketCounter, Long>();
		}
		
		try
		{
			netSocket = new DatagramSocket(udpPort);
			netSocket.setSoTimeout(TIMEOUTTIME);
			if (myLogger.isLoggable(Level.FINER))
			{
				myLogger.finer("NetFlow Collector listening on port " +
						udpPort);
			}
		}
		catch (SocketException e)
		{
			// A socket failure aborts setup before any thread has been started.
			throw new ActivitySetupException(
					"Failed to listen on port " + udpPort + " : " + e);
		} 

		// The expiry thread runs only if refreshPacket or refreshTimer is not -1; a value of -1 in
		// both disables it.
		if(config.isNetflowV9LicenseAvailable == true && config.version9.getBooleanValue() && 
				(  (config.refreshPacket.getIntValue() !=  -1) ||  (config.refreshTimer.getIntValue() != -1) )){
			templateExpiryThread = new TemplateExpiryThread(this);
			templateExpiryThread.start();
		}

		// The collector starts last because its first receive needs the socket opened above.
		collectorThread = new CollectorThread(this);
		collectorThread.start();
	}

	protected void localCleanup()
	{
		if (myLogger.isLoggable(Level.FINER))
		{
			myLogger.finer("NetFlow Collector has stopped");
		}

		// Closing the socket also ends the receive loop in getMessageBytes; the collector thread
		// stops at its next pass.
		if (collectorThread != null)
		{
			collectorThread.terminate();
		}
		if (netSocket != null)
		{
			netSocket.close();
		}
		
		// Ends the expiry thread only if it was started and is still running.
		if(config.isNetflowV9LicenseAvailable == true && config.version9.getBooleanValue() && templateExpiryThread != null && templateExpiryThread.isAlive()){
			templateExpiryThread.end();
		}
		
		// Releases the v9 state; a later localInitialize creates it again if v9 is still enabled.
		if(activeTemplateRecords != null){
			activeTemplateRecords = null;
		}
		if(discardedTemplateRecords != null){
			discardedTemplateRecords = null;
		}
		if(storedDataRecords != null){
			storedDataRecords = null;
		}
		if(templateExpiryCounters != null){
			templateExpiryCounters = null;
		}
		
	}

	/**
	 * Does no work on the transaction and always reports success.
	 */
	protected ProcessingResults localProcess(Transaction transaction)
	{
		return ProcessingResults.SUCCESS;
	}

	/**
	 * Wraps one decoded MapEvent in a NetflowRequest, built from this activity's short name and
	 * the event's sourceHostName value, then begins a master transaction with that event. A
	 * CongestionException is logged, and the event is dropped with no retry.
	 */
	public void executeTransaction(final MapEvent requestEvent)
	{
		try
		{
			final Request request = new NetflowRequest(this, this
					.getShortName(),requestEvent.getParameter(sourceHost).toString());
			final MasterTransaction transaction = createTransaction(request);
			transaction.setResponseSendFromFrontEnd(true);
			transaction.begin(requestEvent);
		}
		catch (CongestionException ex)
		{
			myLogger.severe("Discarding packet - cause - Congestion " + ex
					.getMessage());
		}

	}
	
	
	public int getLastPacketReceived() {
		return lastPacketReceived;
	}


	public void setLastPacketReceived(int lastPacketReceived) {
		this.lastPacketReceived = lastPacketReceived;
	}

	/**
	 * These getters return null when v9 was off at initialization or after localCleanup has run.
	 */
	public Map<String, Map<Long, Records>> getActiveTemplateRecords() {
		return activeTemplateRecords;
	}


	public Map<String, Set<Long>> getDiscardedTemplateRecords() {
		return discardedTemplateRecords;
	}


	public Map<String, Map<Long, List<byte[]>>> getStoredDataRecords() {
		return storedDataRecords;
	}


	public String getIdentifier()
	{
		return "NetFlow";
	}

	/**
	 * Starts a thread only when none is referenced, so a repeated call or a call after
	 * localInitialize does not start a second collector.
	 */
	public void activate() throws ActivitySetupException
	{
		if (collectorThread == null)
		{
			collectorThread = new CollectorThread(this);
			collectorThread.start();
		}

	}

	public void deactivate()
	{
		if (collectorThread != null)
		{
			// This clears the flag and drops the reference. The thread exits after its current
			// receive returns or times out.
			collectorThread.terminate();
			collectorThread = null;
		}
	}

	public void transactionFinished(Transaction transaction)
	{
	}

	public void transactionTimeout(Transaction transaction)
	{
	}


	public void transactionFailed(Transaction transaction)
	{
	}

	/**
	 * Receive loop that runs until terminate clears isAlive, handling one datagram per pass. A
	 * failure while receiving, building or decoding a packet skips that datagram and the loop goes
	 * on.
	 */
	class CollectorThread extends Thread
	{
		NetflowCollector collector;

		CollectorThread(NetflowCollector collector)
		{
			super("Netflow Collector");
			this.collector = collector;
		}

		private volatile boolean isAlive = true;
		/**
		 * Obtained from the enclosing activity when the thread is built, and reused for every
		 * datagram.
		 */
		private final EventFactory eventFactory = getEventFactory();

		public void run()
		{
			while (isAlive)
			{
				try
				{
					AbstractNetFlowPacket packetMsg;
					Enumeration<MapEvent> packetEnum;
					MapEvent udr;
					try
					{
						NetflowRemoteData data = getMessageBytes(netSocket);
						packetMsg = NetflowMessageFactory.getInstance().getMessage(data, collector, myLogger);
						// A null packet leaves nothing to decode, so the loop goes back to
						// receiving.
						if(packetMsg == null)
							continue;
						
					}
					catch (InterruptedIOException ie)
					{
						// Receive timed out; loop to re-check whether the thread is still alive
						continue;
					}
					catch (IOException e)
					{
						myLogger
								.severe("Error while listening on port " +
										udpPort + " " + e);
						continue;
					}
					catch (Exception e)
					{
						// Any other failure while building the packet is printed and that datagram
						// is skipped.
						e.printStackTrace();
						continue;
					}
					
					synchronized (this) {
						
						// The router address is read once per datagram and stamped on every record
						// from it.
						String hostAddr = packetMsg.routerAddr.getHostAddress();
						//Decode the packet into one MapEvent per record
						packetEnum = packetMsg.decode(myLogger, eventFactory);
						
						while (packetEnum.hasMoreElements())
						{
							udr = packetEnum.nextElement();
							//Set the hostname to be the IP of the router
							udr.addParameter(sourceHost,hostAddr);
							
							// Each record becomes its own transaction, begun on this thread in
							// record order.
							executeTransaction(udr);
							if (myLogger.isLoggable(Level.FINER))
							{
								myLogger.finer("Creating Mapevent : " + udr
										.toString());
							}
						}

				}}
			catch (IOException e)
			{
				// An IOException from decode drops this datagram only; the loop keeps listening.
				myLogger.severe("Error while listening on port " + udpPort +
						" " + e);
			}
			}

		}

		/**
		 * Blocks until a datagram with nonzero length arrives, reading and ignoring empty ones. It
		 * returns null only if the socket was already closed before anything was received. A
		 * timeout, or a close while receive is blocked, surfaces as an exception instead.
		 */
		private NetflowRemoteData getMessageBytes(DatagramSocket netSocket) throws IOException
		{
			int inMsgLength = 0;
			NetflowRemoteData data = null;
			byte[] msg = null;
			byte[] netBufferIn = new byte[DATAGRAM_PACKET_LENGTH];
			DatagramPacket netPacketIn = new DatagramPacket(netBufferIn,
					DATAGRAM_PACKET_LENGTH);
			// Receive until a non-empty datagram arrives or the socket is closed
			while (!netSocket.isClosed() && inMsgLength == 0)
			{
				netSocket.receive(netPacketIn);
				// getData returns the whole 5000-byte buffer, so the received length is passed on
				// separately and bytes beyond it are not part of the datagram.
				msg = netPacketIn.getData();
				inMsgLength = netPacketIn.getLength();
			}
			
			if(msg != null){
				data = new NetflowRemoteData(msg, netPacketIn.getAddress(), inMsgLength);
			}
			return data;
		}

		public void terminate()
		{
			// Only clears the flag, so a receive already in progress still finishes or times out
			// first.
			isAlive = false;
		}
	}

	@Override
	public Collection<SignatureMetaData> listSupportedSignatures()
	{
		// The only signature listed is the NetFlow request signature.
		return Arrays.asList(NetflowRequest.REQ_SIGNATURE_NETFLOW);
	}

	public NetflowCollProfile getConfig() {
		return config;
	}
	
	public TemplateExpiryThread getTemplateRefreshThread() {
		return templateExpiryThread;
	}
	
	public LinkedHashMap<TemplatePacketCounter, Long> getTemplateExpiryCounters(){
		return templateExpiryCounters;
	}

}
