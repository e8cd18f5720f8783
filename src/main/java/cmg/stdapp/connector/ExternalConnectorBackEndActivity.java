/*
 * Bridges Map events to a Diameter peer. localInitialize reads the connector profile into a
 * StackWrapper, activate starts it, and deactivate or localCleanup stop it. localProcess turns a
 * transaction's Map event into AVPs and sends them as a Diameter request with this activity as the
 * answer listener. processAnswer later finds the transaction again through the FQ id carried in
 * that request, copies the answer AVPs back into the event and resumes the transaction. Failures
 * are recorded on the event as a result parameter by processFailure. The shared myStack field is
 * set only by localInitialize, so that must run before activate, localProcess or runtime changes.
 */
package cmg.stdapp.connector;

import cmg.runtime.engine.activity.AbstractAsynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.activity.ControllableActivity;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionBasedActivity;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.diameter.common.TracingUtil;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.HostValidator;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.connector.ConnectorProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.connector.ProcessingResult;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.SessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswerListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Activity to connect to the external connector peer.
 * 
 */
public class ExternalConnectorBackEndActivity extends
		AbstractAsynchronousActivity implements ControllableActivity,
		MapInput, MapOutput, ServiceInitiator, SessionBasedActivity,
		DiameterAnswerListener {

	/**
	 * Stack wrapper.
	 */
	private StackWrapper myStack;

	/**
	 * Logger
	 */
	private Logger myLogger;

	/**
	 * Sets up the Diameter stack from the connector profile.
	 */
	@Override
	protected void localInitialize() throws ActivitySetupException {
		// Any failure here, such as a missing profile value or a non-numeric port or interval, is
		// wrapped as ActivitySetupException, so the activity fails setup instead of keeping a
		// partly built stack.
		try {
			myLogger = getLogger();

			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Initializing");
			}

			final ConnectorProfile connectorProfile = getSystem()
					.getProfile(ConnectorProfile.class);

			// The stack is named after this activity and also receives its trigger identifier.
			myStack = new StackWrapper(getName(), myLogger,
					getTriggerIdentifer());

			String srcRealm = "r46455";

			String srcHost = connectorProfile.listenerInterface
					.getValueAsString();

			// IPv6 addresses are enclosed in brackets
			if (HostValidator.getIPAddressType(srcHost) == 2) {
				srcHost = "[" + srcHost + "]";
			}

			// parseInt throws NumberFormatException on a non-numeric port; the catch below turns
			// that into a setup error.
			int srcPort = Integer.parseInt(connectorProfile.listenerPort
					.getValueAsString());

			String dstHost = connectorProfile.peerInterface.getValueAsString();

			// The peer host gets the same bracketing as the listener host.
			if (HostValidator.getIPAddressType(dstHost) == 2) {
				dstHost = "[" + dstHost + "]";
			}

			int dstPort = Integer.parseInt(connectorProfile.peerPort
					.getValueAsString());

			int vendorID = 0;
			int acctID = 0;
			int authID = 46455;
			String prodId = "MultiMediation";
			long timerInterval =  30000;
			long reconnectTime = Long.parseLong(connectorProfile.reconnectInterval
					.getValueAsString());
			// The profile value is multiplied by 1000, so 5 becomes 5000; reconnectTime is passed
			// on unscaled.
			long defaultMessageTimeout = Long.parseLong(connectorProfile.messageTimeOut.getValueAsString()) * 1000;
			boolean connectToPeer = connectorProfile.connectToPeer.getBooleanValue();

			// The listener address is the source and the peer address is the destination;
			// connectToPeer is taken straight from the profile.
			myStack.stackInit(srcRealm, new AAA(srcHost, srcPort), new AAA(
					dstHost, dstPort), vendorID, acctID, authID, prodId,
					timerInterval, reconnectTime, defaultMessageTimeout, connectToPeer);
		} catch (Exception e) {
			throw new ActivitySetupException(
					"Unable to start Connector Peer due to configuration error : "
							+ e.toString(), e);
		}
	}

	/**
	 * Starts the Diameter stack.
	 */
	@Override
	public void activate() throws ActivitySetupException {
		try {
			// Any start failure becomes ActivitySetupException, so activation is reported as
			// failed.
			myStack.start();
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Started.");
			}
		} catch (final Exception e) {
			throw new ActivitySetupException(
					"Unable to start Connector Peer due to configuration error : "
							+ e.toString(), e);
		}
	}

	/**
	 * Stops the Diameter stack.
	 */
	@Override
	public void deactivate() {
		try {
			// Stop failures are only logged, so deactivation always returns normally.
			myStack.stop();
		} catch (final Exception e) {
			this.myLogger.log(Level.WARNING,
					"Error occured when deactivating Connector Peer", e);
		}
	}

	/**
	 * Sends the Map event of the transaction as a Diameter request to the peer.
	 */
	@Override
	protected ProcessingResults localProcess(Transaction transaction) {
		// The same event object is later filled with the answer's parameters or a failure result
		// in processAnswer.
		MapEvent event = transaction.getEvent();

		// Put the tracing information in the Event parameters so that it
		// comes back with the answer.
		event.addParameter("__GlobalTransactionID", transaction.getMaster()
				.getGlobalId());
		event.addParameter("__TraceSequence", transaction.getMaster()
				.getTransactionSequence());

		
		List<Avp> avps = null;
		try {
			// If conversion throws, the result parameter is set on the event and DISCARD is
			// returned, so no request is created or sent.
			avps = MapEventAvpHelper.mapToAvps(event.getParameterContainer());
		} catch (Exception e) {
			processFailure(
					event,
					ProcessingResult.REQUEST_FLOW,
					"Parser failed in creating AVP list from Map event. Reason : "
							+ e.getMessage(), e);
			return ProcessingResults.DISCARD;
		}

		DiameterRequest request = myStack.createDiameterRequest(1);
		// The transaction id is carried in the Session-Id AVP
		 request.add(
		 0,
		 new SessionIdAvp(transaction.getFQId()));

		// Session-Id is inserted at index 0, then the event AVPs follow in list order; with a null
		// or empty list the request carries only Session-Id.
		if (avps != null && avps.size() > 0) {
			for (Avp avp : avps) {
				request.add(avp);
			}
		}

		try {
			// The answer, or a time-out, comes back through processAnswer on this listener.
			// NoRouteException maps to UNABLE_TO_DELIVER and any other error to REQUEST_FLOW; both
			// return FAIL. SUCCESS means only that the request was sent.
			request.send(this);
		} catch (NoRouteException e) {
			processFailure(event, ProcessingResult.UNABLE_TO_DELIVER,
					"No route to peer "
							+ TracingUtil.makeIdStr(request, transaction)
							+ ". Reason:" + e.getMessage(), e);
			return ProcessingResults.FAIL;
		} catch (Exception e) {
			processFailure(event, ProcessingResult.REQUEST_FLOW,
					"Failed to send out the request "
							+ TracingUtil.makeIdStr(request, transaction)
							+ ". Reason:" + e.getMessage(), e);
			return ProcessingResults.FAIL;
		}
		return ProcessingResults.SUCCESS;
	}

	/**
	 * Cleanup the stack...
	 */
	@Override
	protected void localCleanup() {
		try {
			if (myStack != null) {
				myStack.stop();
			}
		} catch (Exception e) {
			this.myLogger.log(Level.WARNING,
					"Error occured when deactivating Connector Peer", e);
		} finally {
			// The finally block clears myStack even when stop throws, and the null check above
			// lets cleanup run more than once.
			myStack = null;
		}
	}

	/**
	 * Works in two phases: first locate the transaction and its event, then map the answer onto
	 * the event. A null answer is handled as a time-out. The finally block of the second phase
	 * resumes the transaction unless it was terminated.
	 */
	public void processAnswer(DiameterAnswer theAnswer,
			DiameterRequest theRequest) {

		MapEvent event = null;
		Transaction transaction = null;
		String transactionFQId = null;

		boolean isTransactionSuccessfull = false;

		try {

			// The FQ id added by localProcess is read back from AVP 263 of the original request; a
			// null or empty id is logged and the answer is dropped.
			transactionFQId = theRequest.getAvp(263).getAsUTF8String();

			if (transactionFQId == null || transactionFQId.isEmpty()) {
				myLogger.log(Level.SEVERE,
						"Answer to non-existing transaction recieved "
								+ TracingUtil.makeIdStr(theRequest,
										(Transaction) null)
								+ ". No further action for this Diameter Response Packet.");
				return;
			}

			// If the lookup or getEvent throws, the catch below logs and returns without resuming
			// anything.
			transaction = super.getTransaction(transactionFQId);
			event = transaction.getEvent();

			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Received an answer call for request:\n"
						+ TracingUtil.makeIdStr(theRequest, transaction)
						+ " answer:\n" + (theAnswer == null ? "time-out"
						: TracingUtil.makeIdStr(theAnswer, transaction)));
			}

		} catch (Exception e) {
			myLogger.log(
					Level.SEVERE,
					"Failed in finding the transaction or the Request Map Event for incoming processAnswer call from Stack. No further action for this Diameter Response Packet.",
					e);
			return;
		}

		try {

			if (theAnswer == null) {
				// Elapsed time comes from the request's creation timestamp: created at 1000 ms and
				// answered-as-null at 6000 ms gives 5000 ms. The return still runs the finally
				// block, so the transaction resumes with the TIMEOUT result.
				processFailure(event, ProcessingResult.TIMEOUT, "Request "
						+ TracingUtil.makeIdStr(theRequest, transaction)
						+ " has timed out after "
						+ (System.currentTimeMillis() - theRequest
								.getDiameterMessage().getCreationTimeStamp())
						+ " ms");
				return;
			}
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Received Answer "
						+ TracingUtil.makeIdStr(theAnswer, transaction)
						+ " : \n"
						+ TracingUtil.printAVPCodes(theAnswer
								.getDiameterMessage()));
			}
			// The answer AVPs are copied into a list and converted to a fresh map, whose echoed
			// trace fields are applied before the result code is checked.
			List<Avp> aAvpList = new ArrayList<Avp>(theAnswer.getAvps());
			Map<String, Object> map = new HashMap<String, Object>();
			MapEventAvpHelper.avpsToMap(aAvpList, map);
			setTransactionSequence(map, transaction);

			DiameterMessage msg = theAnswer.getDiameterMessage();

			// An answer without a Result-Code AVP is treated like 5012.
			int resultCode = (msg.getResultCodeAvp() == null) ? 5012 : msg
					.getResultCodeAvp().getAsInt();

			// 3004 records PEER_CONGESTION on the event; the finally block still resumes the
			// transaction.
			if (resultCode == 3004) {
				processFailure(event, ProcessingResult.PEER_CONGESTION, "Peer is congested, request "
						+ TracingUtil.makeIdStr(theRequest, transaction)
						+ " was not processed.");
				return;
			} else if (resultCode == 5012) {
				// The local transaction is terminated and the variable set to null so the finally
				// block does not resume it.
				myLogger.log(Level.SEVERE, TracingUtil.makeIdStr(theRequest,
						transaction)
						+ " Peer transaction was terminated. Terminating local transaction as well.");
				transaction.terminate();
				transaction = null;
			} else {
				// Any other code counts as success; the result parameter is removed from the
				// answer map before it replaces the event's parameters, so a failure code in the
				// answer does not reach the event.
				isTransactionSuccessfull = true;
				map.remove(ConnectorProfile.RESULT_PARAM);
				event.setParameterContainer(map);
			}

		} catch (Exception e) {
			// A conversion error records RESPONSE_FLOW; the finally block then resumes the
			// transaction with that result.
			String failureCause = "Unable to create MapEvent from incoming Diameter Answer for "
					+ TracingUtil.makeIdStr(theAnswer, transaction) + " Reason: " + e.getMessage();
			processFailure(event, ProcessingResult.RESPONSE_FLOW, failureCause, e);
			return;
		} finally {

			if (transaction != null) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Resuming Transaction "
							+ TracingUtil.makeIdStr(theAnswer, transaction)
							+ ".");
				}
				super.resumeTransaction(transaction, false);
			}
		}

	}

	/**
	 * Restores tracing values echoed by the peer in the parameters added by localProcess; values
	 * that are missing or are not numbers are ignored, and a differing global id is only logged,
	 * not corrected.
	 */
	private void setTransactionSequence(Map<String, Object> map,
			Transaction transaction) {

		long traceSeq = -1;

		Object tmp = map.get("__TraceSequence");

		if (tmp != null && tmp instanceof Number) {
			traceSeq = ((Number) tmp).longValue();
			transaction.getMaster().setTraceSequence(traceSeq);
		}

		tmp = map.get("__GlobalTransactionID");
		if (tmp != null && tmp instanceof Number) {
			long g = ((Number) tmp).longValue();
			if (g != transaction.getMaster().getGlobalId()) {
				myLogger.log(Level.SEVERE,
						"Global transaction-id differs between answer and transaction ans:"
								+ g
								+ " != tid:"
								+ transaction.getMaster().getGlobalId() + " "
								+ TracingUtil.makeIdStr(transaction));
			}
		}

	}

	/**
	 * Helper method to log errors.
	 */
	private void processFailure(MapEvent event, ProcessingResult failure,
			String failureReason) {
		// Delegates with a null throwable, so the log entry carries no stack trace.
		processFailure(event, failure, failureReason, null);
	}
	
	/**
	 * Helper method to log errors with exception traceback.
	 */
	private void processFailure(MapEvent event, ProcessingResult failure,
			String failureReason, Throwable t) {
		// Add processing result to map event
		event.addParameter(ConnectorProfile.RESULT_PARAM, failure.getCode());
		// Create logging message.
		String msg = failure.toString() + ". "
				+ failureReason
				+ ". Forwarding this Map Event with failed " + ConnectorProfile.RESULT_PARAM + ":"
				+ failure
				+ " "
				+ (myLogger.isLoggable(Level.FINER) ? "MapEvent is:"
						+ event.toString() : "");
		// Log with or without throwable as requested.
		if (t != null) {
			// The event dump is appended to the message only when FINER logging is on; the result
			// code was already stored on the event above.
			myLogger.log(Level.SEVERE, msg, t);
		} else {
			myLogger.log(Level.SEVERE, msg);
		}


	}

	/**
	 * From ServiceInitiator.
	 */
	@Override
	public String getIdentifier() {
		// Fixed identifier reported for this activity as a ServiceInitiator.
		return "MAP_RMI";
	}

	/**
	 * From ServiceInitiator.
	 */
	@Override
	public Collection<SignatureMetaData> listSupportedSignatures() {
		// ConnectorRequest's signature is the only one listed, matching what getSignature returns
		// for every transaction.
		return Arrays.asList(new SignatureMetaData[] { ConnectorRequest.REQUEST_SIGNATURE
		});
	}

	/**
	 * From ServiceInitiator.
	 */
	@Override
	public SignatureMetaData getSignature(final Transaction request) {
		return ConnectorRequest.REQUEST_SIGNATURE;
	}

	/**
	 * Applies runtime configuration changes.
	 */
	@Override
	protected void changeActivityRuntimeProperties(
			RuntimeIniValues aBunchOfChanges, MM_Message message)
			throws RuntimeProfileChangedException {
		try {
			// Load new values into config wrapper
			super.loadRuntimeSettings(aBunchOfChanges, message);

			// Apply any changes that can't be done live with runtime reload
			final ConnectorProfile connectorProfile = getSystem()
					.getProfile(ConnectorProfile.class);

			// Each changed key is compared with the profile key for reconnectInterval and
			// messageTimeOut. The reconnect interval goes to the stack unscaled, the message
			// timeout is multiplied by 1000 as in localInitialize, and other changes rely only on
			// loadRuntimeSettings.
			for (String name : aBunchOfChanges.getVariables(getShortName())) {
				if (name
						.equals(RuntimeIniValues.creatKeyPrefix(connectorProfile,
								connectorProfile.reconnectInterval.getFieldName()))) {
					myStack.updateDiamterConfig("DiameterConfig.TC_TIMER",
							connectorProfile.reconnectInterval.getIntValue().intValue());
				}
				else if (name
						.equals(RuntimeIniValues.creatKeyPrefix(connectorProfile,
								connectorProfile.messageTimeOut.getFieldName()))) {
					myStack.updateDiamterConfig("DiameterConfig.DEFAULT_MESSAGE_TIMEOUT",
							connectorProfile.messageTimeOut.getIntValue().intValue()*1000L);
				}
			}
		} catch (Exception e) {
			String msg = "An error occurred when applying runtime changes to "
					+ getName() + " :\n" + e.getMessage();
			myLogger.log(Level.SEVERE, msg, e);
			// The caller gets only the message text; the original exception appears in the log
			// entry above.
			throw new RuntimeProfileChangedException(msg);
		}
	}

}
