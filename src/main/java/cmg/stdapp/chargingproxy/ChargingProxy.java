/*
 * The activity lives from localInitialize, which loads the profile, reads the header and body
 * field layouts, finds an optional container and opens the TCP listener with this object as
 * receiver, to localCleanup, which stops that listener. Each message read goes through
 * processRequest to ChargingProxyData, together with the event factory, the client's
 * DestinationKey and the container. createTransaction stores that key and the raw header in the
 * request, so localProcess can build the answer from the header and send it to the same client.
 */
package cmg.stdapp.chargingproxy;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.container.ContainerManager;
import cmg.stdapp.container.ContainerUtil;
import cmg.stdapp.gtp.gtpprime.transport.ProtocolType;
import cmg.util.tcpconnection.ConnectException;
import cmg.util.tcpconnection.DestinationKey;
import cmg.util.tcpconnection.MessageReceiverException;
import cmg.util.tcpconnection.TCPConnectionFactory;
import cmg.util.tcpconnection.TCPConnectionManager;
import cmg.util.tcpconnection.TCPModeException;
import cmg.util.tcpconnection.TCPReceiverException;
import cmg.util.tcpconnection.TransportDataReceiver;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.chargingproxy.ChargingProxyAdaptorInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.chargingproxy.ChargingProxyAttribute;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.chargingproxy.ChargingProxyProfile;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Charging proxy front end: clients connect over TCP and send fixed-width text messages. Each
 * message is validated and decoded by ChargingProxyData into a map event that starts a
 * transaction; when the workflow returns it, the response (the request's header with the
 * Command/Response field set to RSP, then the Result-Petition) is written back on the client's
 * connection. Keep alives and messages that fail validation are answered at once.
 */
public class ChargingProxy extends AbstractInitialActivity implements MapInput, MapOutput, ServiceInitiator,
		TransportDataReceiver {

	private Logger myLogger;

	private ChargingProxyProfile profile;

	private LinkedList<ChargingProxyAttribute> headerMap;

	private LinkedList<ChargingProxyAttribute> bodyMap;

	private ContainerManager container;

	private TCPConnectionManager connectionManager;

	@Override
	protected void localInitialize() throws ActivitySetupException {
		myLogger = getLogger();
		profile = getSystem().getProfile(ChargingProxyProfile.class);
		headerMap = readFields(profile.headerFields.getMatrixValue());
		bodyMap = readFields(profile.bodyFields.getMatrixValue());
		String containerName = profile.containerName.getValueAsString();
		// Null, empty and the literal None all leave container null, and that null is still passed
		// to every decode call.
		if (containerName != null && !"".equals(containerName) && !"None".equals(containerName)) {
			container = ContainerUtil.findContainer(getSystem(), containerName);
		}
		try {
			// A setup failure below is rethrown as ActivitySetupException carrying only the
			// message, not the cause.
			connectionManager = new TCPConnectionManager(this, profile.port.getIntValue(),
					TCPConnectionFactory.ConnectionType.CHARGING_PROXY, 1, myLogger, profile.socketTimeout.getIntValue());
		} catch (TCPModeException e) {
			throw new ActivitySetupException(e.getMessage());
		} catch (TCPReceiverException e) {
			throw new ActivitySetupException(e.getMessage());
		}
	}

	private static LinkedList<ChargingProxyAttribute> readFields(Object[][] rows) {
		LinkedList<ChargingProxyAttribute> fields = new LinkedList<ChargingProxyAttribute>();
		for (Object[] row : rows) {
			// Rows with fewer than two cells, a null cell or a blank name are skipped, and names
			// are trimmed. The second cell must parse as an integer after trimming, or
			// NumberFormatException escapes localInitialize. Example: row {" Amount ", "12"}
			// yields an attribute named Amount with 12, while {"", "4"} is dropped.
			if (row != null && row.length > 1 && row[0] != null && row[1] != null && row[0].toString().trim().length() > 0) {
				fields.add(new ChargingProxyAttribute(row[0].toString().trim(), Integer.parseInt(row[1].toString().trim())));
			}
		}
		return fields;
	}

	/** The listener runs from initialization to cleanup; activation adds nothing. */
	public void activate() {
	}

	public void deactivate() {
	}

	@Override
	protected void localCleanup() {
		// Null if localInitialize failed before the listener opened. Clearing it afterwards, even
		// when cleanUp threw, makes a repeated cleanup do nothing.
		if (connectionManager != null) {
			try {
				connectionManager.cleanUp();
			} catch (TCPReceiverException e) {
				myLogger.log(Level.SEVERE, "Charging proxy listener could not be stopped.", e);
			}
			connectionManager = null;
		}
	}

	/**
	 * Called on the connection's thread for every message read; the returned bytes, if any, are
	 * written back at once.
	 */
	@Override
	public byte[] processRequest(byte[] message, InetAddress host, int port) {
		try {
			// decode's return value is the immediate reply. A null return means nothing is written
			// now, and any later answer comes from localProcess.
			return new ChargingProxyData(message, myLogger).decode(this, getEventFactory(),
					new DestinationKey(host.getHostAddress(), port), container);
		} catch (IOException e) {
			myLogger.log(Level.SEVERE, "Charging proxy message could not be read.", e);
			return null;
		} catch (IllegalStateException e) {
			myLogger.severe("Could not start the transaction for the charging proxy request, System Overloaded " + e.getMessage());
			return null;
		}
	}

	@Override
	public void messageRecieved(byte[] message, InetAddress host, int port) {
		// The bytes that processRequest returns are dropped here, so no immediate reply is written
		// on this path.
		processRequest(message, host, port);
	}

	@Override
	public void handleException(ProtocolType protocol, String identifier) {
	}

	@Override
	protected ProcessingResults localProcess(Transaction transaction) {
		ChargingProxyRequest request = (ChargingProxyRequest) transaction.getMaster().getRequest();
		Object result = transaction.getEvent().get(ChargingProxyConstants.RESULT_PETITION);
		// A missing Result-Petition is answered as "01". Example: a 57-byte header yields a
		// 59-byte response that ends in the result's two characters.
		byte[] response = createResponse(request.getHeader(), result == null ? "01" : result.toString());
		try {
			// Either send failure is logged and reported as CRITICAL; the response is not sent
			// again.
			connectionManager.sendMessage(response, request.getRemoteKey());
		} catch (ConnectException e) {
			myLogger.log(Level.SEVERE, "Response could not be sent to " + request.getRemoteKey(), e);
			return ProcessingResults.CRITICAL;
		} catch (MessageReceiverException e) {
			myLogger.log(Level.SEVERE, "Response could not be sent to " + request.getRemoteKey(), e);
			return ProcessingResults.CRITICAL;
		}
		return ProcessingResults.SUCCESS;
	}

	/**
	 * Under congestion no transaction is made: the IllegalStateException drops the message, as
	 * processRequest catches it.
	 */
	MasterTransaction createTransaction(DestinationKey remoteKey, byte[] header) {
		try {
			return createTransaction(new ChargingProxyRequest(this, getShortName(), remoteKey, header));
		} catch (CongestionException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * The request header with its length field set to the response length (59) and its
	 * Command/Response field to RSP, followed by the two characters of the result.
	 */
	byte[] createResponse(byte[] header, String result) {
		// Arrays.copyOf keeps the header and appends zero bytes for the result. The length field
		// is then overwritten at offset 0 and the RSP field right after it, so a header shorter
		// than both fields together makes arraycopy throw IndexOutOfBoundsException.
		byte[] response = Arrays.copyOf(header, header.length + ChargingProxyConstants.RESULT_PETITION_LENGTH);
		System.arraycopy(ChargingProxyConstants.LENGTH_FIELD, 0, response, 0, ChargingProxyConstants.LENGTH_FIELD.length);
		System.arraycopy(ChargingProxyConstants.RSP_FIELD, 0, response, ChargingProxyConstants.LENGTH_FIELD.length,
				ChargingProxyConstants.RSP_FIELD.length);
		byte[] resultBytes = result.getBytes();
		// At most RESULT_PETITION_LENGTH bytes of the result are copied, encoded in the platform's
		// default charset, and a shorter result leaves zero bytes. Example: "7" becomes '7' then a
		// zero byte, and "0123" is cut to "01".
		System.arraycopy(resultBytes, 0, response, header.length,
				Math.min(resultBytes.length, ChargingProxyConstants.RESULT_PETITION_LENGTH));
		return response;
	}

	/**
	 * Returns the shared list itself, not a copy, so a caller's changes alter how every later
	 * message is decoded.
	 */
	LinkedList<ChargingProxyAttribute> getHeaderMap() {
		return headerMap;
	}

	LinkedList<ChargingProxyAttribute> getBodyMap() {
		return bodyMap;
	}

	ChargingProxyProfile getChargingProxyProfile() {
		return profile;
	}

	@Override
	public void transactionFinished(Transaction transaction) {
	}

	@Override
	public void transactionFailed(Transaction transaction) {
		myLogger.severe("Charging proxy transaction failed; no response is sent.");
	}

	@Override
	public void transactionTimeout(Transaction transaction) {
		myLogger.severe("Charging proxy transaction timed out; no response is sent.");
	}

	@Override
	public Collection<SignatureMetaData> listSupportedSignatures() {
		return Arrays.asList(ChargingProxyAdaptorInfo.REQ_SIGNATURE_CHARGINGPROXY);
	}

	@Override
	public String getIdentifier() {
		return "Charging Proxy";
	}
}
