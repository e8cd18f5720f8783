/*
 * Sends one echo request to a CGF over UDP on its own thread and handles the reply. It builds the
 * request with the CGF's highest supported version and the given sequence number, sends it through
 * the CGF's UDP manager, and dispatches the reply by message type. An echo response sets the CGF's
 * echoResponseRecieved flag to true and reactivates an inactive CGF. A version-not-supported reply
 * raises an alarm, and any other outcome leaves the flag as the scheduler set it. Every error is
 * logged here and never leaves run.
 */
package cmg.stdapp.gtp.gtpprime.backend.cgf;

import cmg.protocols.gtpp.GTPValidationException;
import cmg.protocols.gtpp.requests.GTPMessage;
import cmg.stdapp.gtp.gtpprime.backend.dispatcher.AbstractGTPPMessageHandler;
import cmg.stdapp.gtp.gtpprime.backend.dispatcher.GTPPEchoMessageHandler;
import cmg.stdapp.gtp.gtpprime.backend.dispatcher.GTPPMessageHandlerFactory;
import cmg.stdapp.gtp.gtpprime.backend.dispatcher.GTPPVersionNotSupportedMessageHandler;
import cmg.stdapp.gtp.gtpprime.protocol.InvalidMessageTypeException;
import cmg.stdapp.gtp.gtpprime.transport.UDPConnectionManagerException;
import cmg.util.tcpconnection.ConnectException;
import cmg.util.tcpconnection.MessageReceiverException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EchoSenderThread extends Thread {
	private CGF cgf;
	
	private int sequenceNumber;
	
	private Logger communicationLogger;
	
	private Logger messageProcessingLogger;
	
	public EchoSenderThread(CGF cgf,int sequenceNumber, Logger communicationLogger, Logger messageProcessingLogger){
		this.cgf = cgf;
		this.sequenceNumber = sequenceNumber;
		this.communicationLogger = communicationLogger;
		this.messageProcessingLogger = messageProcessingLogger;
	}

	public void run() {
		sendEchoRequestToCGF();
	}

	private void sendEchoRequestToCGF() {

		// Header fields for the echo handler, all passed as strings; message type 1 is the echo
		// request.
		Map<String, Object> input = new HashMap<String, Object>();
		input.put("GTPHeaderFirstByte", Byte.toString(cgf
				.getHighestSupportedVersion()));
		// 1 is the echo request message type
		input.put("GTPHeaderMessageType", Integer
				.toString(1));
		input.put("GTPHeaderSequenceNumber", Integer.toString(sequenceNumber));
		GTPMessage echoRequest = null;
		try {
			AbstractGTPPMessageHandler echoMessageHandler = GTPPMessageHandlerFactory
					.getFactory().getMessageHandler(
							(byte) 1,
							messageProcessingLogger, communicationLogger);
			echoRequest = echoMessageHandler.constructRequest(input);
		} catch (InvalidMessageTypeException e2) {
			communicationlogSevere("Unable to make Echo Request for "
					+ cgf.toString(), e2);
			return;
		} catch (GTPValidationException e) {
			// The request stays null, so the null check further down ends the thread without
			// sending.
			communicationlogSevere("Unexpected validation exception occured while creating echo request for CGF"
					+ cgf.toString());
		}

		try {
			// Under TCP, initialize never creates the UDP manager, so no echo is sent and the flag
			// is not changed.
			if (cgf.getUdpConnectionManager() == null || echoRequest==null) {
				return;
			}
			communicationlogfiner("Sending echo Request to:" + cgf.toString());
			byte[] response = cgf.getUdpConnectionManager().sendRequestMessage(
					cgf.getDestinationKey(), echoRequest.getInputPacket());
			// With no reply, echoResponseRecieved stays false, and the scheduler's next run starts
			// or continues N3.
			if (response == null) {
				return;
			}
			// the message type is the second byte of the header
			byte messageType = response[1];
			AbstractGTPPMessageHandler messageHandler = GTPPMessageHandlerFactory
			.getFactory().getMessageHandler(messageType,
					messageProcessingLogger, communicationLogger);
			try {
				if (messageHandler instanceof GTPPEchoMessageHandler) {
					messageHandler.constructResponse(response);
					cgf.setEchoResponseRecieved(true);
					communicationlogfiner("changing status of echoResponseRecieved to:"
							+ true);
					String log = ("Echo Response recieved from CGF:" + cgf
							.toString());
					communicationlogfiner(log);
					// Reactivation happens only here, so a peer marked out of order comes back
					// only through a valid echo response.
					if (!cgf.isActive()) {
						cgf.setCGFStatus(CGFStatus.ACTIVE,
								CGFStatusChangeReason.ECHO_REQUEST);
					}
				} else if (messageHandler instanceof GTPPVersionNotSupportedMessageHandler) {
					communicationlogSevere("Got VersionNotSupported Message in response of Echo Request for "
							+ cgf.toString());
					try{
					messageHandler.constructResponse(response);
					cgf.getGtpBackendAlarms().raiseAlarmForVersionNotSupported(
							cgf.getSource(), "Version:"+cgf.getVersionChosen() + "RequestType:" + "EchoRequest");
					}catch (GTPValidationException gve) {
						communicationlogSevere("Unable to parse the VersionNotSupported Message got in response of Echo Request for "+cgf.toString());
						// Rethrown so that the outer handler logs it and sets the flag to false.
						throw gve;
					}
				} else {
					communicationlogSevere("Unexpected GTPPMessage received in the response of the Echo Request for "
									+ cgf.toString()
									+ "Raw Data:"
									+ Arrays.toString(response));
				}
			} catch (GTPValidationException e) {
				communicationlogSevere("Exception occured while parsing echo Response from CGF "
						+ cgf.toString() + " " + e.getMessage());
				// A reply that can't be parsed counts as no response, and the next scheduler run
				// enters N3.
				cgf.setEchoResponseRecieved(false);
			}
		} catch (UDPConnectionManagerException e) {
			communicationlogSevere("Exception occured while sending echo request message to CGF "
					+ cgf.toString() + " " + e.getMessage());
		} catch (ConnectException e) {
			communicationlogSevere("Exception while sending Echo Request to "
					+ cgf.toString(), e);
		} catch (MessageReceiverException e) {
			communicationlogSevere(
					"MessageReceiverException  while receiving Echo Response from "
							+ cgf.toString(), e);
		} catch (Exception e) {
			communicationlogSevere(
					"General Exception  while sending Echo Request to "
							+ cgf.toString(), e);
		}
	}

	private void communicationlogfiner(String log) {
		if (this.communicationLogger.isLoggable(Level.FINER))
			this.communicationLogger.finer(log);
	}

	private void communicationlogSevere(String log) {
		this.communicationLogger.log(Level.SEVERE, log);
	}

	private void communicationlogSevere(String log, Exception e) {
		this.communicationLogger.log(Level.SEVERE, log, e);
	}

}
