/*
 * Sends data record transfer requests to a CGF chosen through the gateway, retrying on that CGF
 * until its retry budget runs out and then moving to the next CGF. When no CGF is left, when the
 * packet is too long, or when a response reports a format or IE error, the encoded CDRs are handed
 * to the gateway's file worker instead. Responses are dispatched by cause value: acknowledged
 * sequence numbers are removed from the gateway, and retriable failures switch CGF, mark the
 * request duplicate and resubmit it through the gateway. The current CGF, remaining retries and
 * duplicate flag are instance state, so setGTPPGateway must run before any request is handled.
 */
package cmg.stdapp.gtp.gtpprime.backend.dispatcher;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPValidationException;
import cmg.protocols.gtpp.requests.GTPDataTransferRequest;
import cmg.protocols.gtpp.requests.GTPMessage;
import cmg.protocols.gtpp.responses.GTPDataRecordTransferResponse;
import cmg.protocols.gtpp.responses.GTPPVersionNotSupportedResponse;
import cmg.stdapp.gtp.gtpprime.GTPRequestMessage;
import cmg.stdapp.gtp.gtpprime.backend.GTPBackendAlarms;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGF;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFNotFoundException;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFStatus;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFStatusChangeReason;
import cmg.stdapp.gtp.gtpprime.transport.MessageTooLongException;
import cmg.util.distribution.worker.FileWorker;
import cmg.util.distribution.worker.QueueingException;
import cmg.util.tcpconnection.ConnectException;
import cmg.util.tcpconnection.MessageReceiverException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GTPPDataTransferMessageHandler extends AbstractGTPPMessageHandler {
	/**
	 * CGF currently targeted by all requests this instance sends; null until the first request, or
	 * after a failed CGF is marked out of order.
	 */
	private CGF cgf ;
	/**
	 * Send attempts left on the current CGF; reset to gateway.getDataTransferRetries() whenever
	 * the CGF changes.
	 */
	private int retryCount ;
	/**
	 * Set once a dispatch fails with MessageReceiverException and never cleared here, so from then
	 * on every CGF switch in send marks the request duplicate.
	 */
	private boolean isEligibleForMarkingAsDuplicate;
	
	public GTPPDataTransferMessageHandler(Logger msgProcessingLogger, Logger communicationLogger) {
		super(msgProcessingLogger, communicationLogger, "Data Record Transfer Message");
	}
	
	public boolean canHandleRequest() {
		return true ;
	}
	
	public boolean canHandleResponse() {
		return true ;
	}
	
	/**
	 * A GTPValidationException thrown by getInstance is caught in handleResponse and routed to
	 * handleResponseException.
	 */
	public GTPMessage constructResponse(byte[] rawData) throws GTPValidationException {
		myLogger.log(Level.FINER, this.name + " Constructing response");
		GTPMessage response = new GTPDataRecordTransferResponse(myLogger);
		response.getInstance(rawData) ;
		return response ;			
	}
	
	/**
	 * A response that cannot be parsed is treated as lost: the request is marked duplicate, when
	 * the gateway allows it, and resubmitted through the gateway.
	 */
	protected void handleResponseException(Exception e, GTPRequestMessage requestMessage) {
		myLogger.log(Level.FINER, this.name + " Exception occured while parsing response. " +
				"Retrying to send request");
		markRequestAsDuplicate(requestMessage.getRequest()) ;
		
		gateway.processRequest(this, requestMessage);
	}
	
	public void setGTPPGateway(GTPPGateway gateway) {
		super.setGTPPGateway(gateway);
		
		// set the retry count to be same as the number of retries
		this.retryCount = gateway.getDataTransferRetries();
	}
	
	/**
	 * The CDR count is taken before sending so the finally block can add it to the success counter
	 * whenever send yields a non-null response, e.g. 5 CDRs and a response gives +5.
	 */
	protected byte[] doHandleRequest(GTPRequestMessage requestMessage) {
		byte[] result = null;
		
		List<byte[]> encodedCDRsList = requestMessage.getEncodedCDRListFromMap(
				"GTPPacketTransferPayloadRecord") ;
		int noOfCDRs = encodedCDRsList.size();
		try {
			// A CGF is picked lazily on first use; getNextCGF may throw CGFNotFoundException,
			// which sends the CDRs to file below.
			if(this.cgf == null) {
				this.cgf = gateway.getNextCGF(this.cgf) ;
			}
			result = send(requestMessage);
			// A non-null result means a CGF answered, so a raised CDR-writing flag is cleared; the
			// second check under tryLock lets one thread clear it while others skip without
			// blocking.
			if(result != null){
				if(gateway.isAlarmRaisedForCDRWriting())
				{
					if(gateway.getAlarmForCDRWritingLock().tryLock())
					{
						try{
					if(gateway.isAlarmRaisedForCDRWriting())
						gateway.setAlarmRaisedForCDRWriting(false);
						}
						finally{
							gateway.getAlarmForCDRWritingLock().unlock();
						}
					}
				
				}
			}
		} catch(CGFNotFoundException e) {	
			myLogger.log(Level.FINER, "Unable to send DRTR to any registered CGFs. Hence, persisting CDRs to file system");
			try {
				writeToFile(requestMessage, encodedCDRsList, "Reason:Unable to send DRTR to any registered CGFs.");
				return result;
			}catch(QueueingException e1) {
				myLogger.log(Level.SEVERE, "Persisting CDRs to file system failed.");
			}
		}
		finally{
			// Also runs after the file path, but result is still null there, so the counter is
			// unchanged.
			if(result !=null && noOfCDRs > 0)
				gateway.getCounterHandler().increaseCDRSuccessfulTransmittedCount(noOfCDRs);
		}
		
		return result;
	}
	/**
	 * Re-extracts the CDR list from the request's data map before persisting it.
	 */
	private void writeToFile(GTPRequestMessage requestMessage, String reason) throws QueueingException {
		List<byte[]> encodedCDRsList = requestMessage.getEncodedCDRListFromMap(
				"GTPPacketTransferPayloadRecord") ;
		writeToFile(requestMessage, encodedCDRsList, reason);
	}
	/**
	 * Raises the CDR-writing alarm at most once until the flag is cleared, using the same double
	 * check under tryLock, then queues the CDRs and removes the request from the gateway by header
	 * sequence number so it is not resent.
	 */
	private void writeToFile(GTPRequestMessage requestMessage, List<byte[]> encodedCDRsList,
			String  reason)  throws QueueingException {
		GTPBackendAlarms alarm = this.gateway.getGTPBackendAlarmHandler();
		FileWorker fileWorker = this.gateway.getFileWorker() ;
		
		if(!gateway.isAlarmRaisedForCDRWriting() && gateway.getAlarmForCDRWritingLock().tryLock())
		{
			try{
				if(!gateway.isAlarmRaisedForCDRWriting())
				{
					alarm.raiseAlarmForCDRWritingToFile(gateway.getActivityName(), reason+" Path:"+fileWorker.getWorkingDirectory());
					gateway.setAlarmRaisedForCDRWriting(true);
					myLogger.log(Level.SEVERE, "Unable to send DRTR to any registered CGFs. Hence, persisting CDRs to file system");
				}

			}finally{
				gateway.getAlarmForCDRWritingLock().unlock();
			}
		}
		
		// Copied because a List<byte[]> cannot be passed where a List<Object> is expected.
		List<Object> allCDRsInObjectList = new ArrayList<Object>();
		allCDRsInObjectList.addAll(encodedCDRsList) ;
		fileWorker.processData(allCDRsInObjectList, 0) ;

		// If the request was never constructed there is no sequence number, so nothing is removed.
		if(requestMessage.getRequest() != null) {
			this.gateway.removeRequest(requestMessage.getRequest().getHeaderSequenceNumber());
		}
	}
	
	/**
	 * Loops until a response or null is returned: each ConnectException from sendOrRetry, whether
	 * from exhausted retries or an inactive CGF, switches to the next CGF with a full retry
	 * budget.
	 */
	private byte[] send(GTPRequestMessage requestMessage){
		
		while(true) {
			try {
				byte[] response = sendOrRetry(requestMessage.getRequest());
				ceaseMessageTooLongAlarm() ;
				return response;
			} catch(cmg.util.tcpconnection.ConnectException e) {
				try {
					if(gateway.isCGFStatusHandlingEnabled()){
						gateway.setCGFStatus(this.cgf.getNodeAddress(),CGFStatus.OUT_OF_ORDER,
								CGFStatusChangeReason.DRTR_SENDING_FAILED);
						this.cgf=null;//Set cgf null to avoid same cgf chosen from gateway.
					}
					// The new CGF gets a fresh retry budget so sendOrRetry can try it the
					// configured number of times.
					this.cgf = this.gateway.getNextCGF(this.cgf);
					this.retryCount = gateway.getDataTransferRetries() ;
					
					if(isEligibleForMarkingAsDuplicate) {
						// if this request was any sort of resent/retried one, then mark it as duplicate;
						markRequestAsDuplicate(requestMessage.getRequest()) ;
					}
				} catch(CGFNotFoundException e1) {
					// With no CGF left, the CDRs are persisted and null is returned, which
					// doHandleRequest treats as no response.
					myLogger.log(Level.FINER, "Unable to send DRTR to any registered CGFs. Hence, persisting CDRs to file system");
					try {
						writeToFile(requestMessage, "Reason:Unable to send DRTR to any registered CGFs.");
						return null;
					}catch(QueueingException ee1) {
						myLogger.log(Level.SEVERE, "Persisting CDRs to file system failed.");
						return null;
					}
				} 
			} catch(MessageTooLongException e) {
				// An oversized packet is not retried on another CGF; it goes straight to file.
				handleMessageTooLongException(requestMessage) ;
				return null;
			}
		}
	}
	
	/**
	 * Runs after every return from sendOrRetry, including null returns; the double check under
	 * tryLock ensures only one thread ceases the alarm.
	 */
	private void ceaseMessageTooLongAlarm() {
		if(gateway.isAlarmForMessageTooLong() && gateway.getLockForMessageTooLongAlarm().tryLock()) {
			try {
				if(gateway.isAlarmForMessageTooLong()) {
					gateway.setAlarmForMessageTooLong(false);
					gateway.getGTPBackendAlarmHandler().ceaseAlarmForTooLongMessage(gateway.getActivityName(), "") ;
				}
			} finally {
				gateway.getLockForMessageTooLongAlarm().unlock() ;
			}
		}
	}
	
	/**
	 * 65507 is the largest UDP payload: 65535 minus the 20-byte IPv4 header minus the 8-byte UDP
	 * header.
	 */
	private void handleMessageTooLongException(GTPRequestMessage requestMessage) {
		if(!gateway.isAlarmForMessageTooLong() && gateway.getLockForMessageTooLongAlarm().tryLock()) {
			try {
				if(!gateway.isAlarmForMessageTooLong()) {
					gateway.getGTPBackendAlarmHandler().raiseAlarmForTooLongMessage(gateway.getActivityName(), "");
					gateway.setAlarmForMessageTooLong(true);
					myLogger.log(Level.SEVERE, "Message size greater than 65507 bytes. Hence, couldn't transmit this " +
							"packet over UDP. Size of DRTR should be reduced.");
				}
			} finally {
				gateway.getLockForMessageTooLongAlarm().unlock() ;
			}
		}
		
		try {
			writeToFile(requestMessage, "Reason: Message size exceeded upper limit of 65507 bytes.");
		}catch(QueueingException ee1) {
			myLogger.log(Level.SEVERE, "Persisting CDRs to file system failed.");
		}
	}
	
	/**
	 * Each call uses one retry and recurses on failure only while the gateway still buffers the
	 * request, otherwise returning null. Example: with retryCount 3 and three ConnectExceptions,
	 * the count reaches 0 and the fourth call throws ConnectException, making send switch CGF.
	 */
	private byte[] sendOrRetry(GTPMessage request) throws cmg.util.tcpconnection.ConnectException,
			MessageTooLongException{
		
		if(!cgf.isActive()){
			throw new cmg.util.tcpconnection.ConnectException("CGF is Inactive");
		}
		if(retryCount > 0) {
			try {
				this.retryCount--;
				communicationLogger.log(Level.FINER, "Data Record Transfer Request sent to " + cgf.getDestinationKey() + ".");
				return gateway.dispatchRequest(cgf, request);
			}
			catch(MessageReceiverException e){
				// Only this failure sets the duplicate flag, since the request may have reached
				// the CGF; a ConnectException does not.
				isEligibleForMarkingAsDuplicate = true ;
				communicationLogger.log(Level.FINER, this.name + " Exception occured while sending request. " +
						"Retrying with retry count: " + this.retryCount);
				if(gateway.isRequestInInternalBuffer(request.getHeaderSequenceNumber())) {
					return sendOrRetry(request) ;
				}
				return null;
			}
			catch(cmg.util.tcpconnection.ConnectException e) {
				communicationLogger.log(Level.FINER, this.name + " Exception occured while sending request. " +
						"Retrying with retry count: " + this.retryCount);
				if(gateway.isRequestInInternalBuffer(request.getHeaderSequenceNumber())) {
					return sendOrRetry(request) ;
				}
				
				return null ;
			}
		} else {
			// we've run out of retries for the current CGF. Let us throw a ConnectException
			// so that we can change the CGF
			throw new cmg.util.tcpconnection.ConnectException();
		}
	}
	
	/**
	 * Does nothing unless the gateway supports duplicates; the cast assumes a data transfer
	 * request, and an already marked request is left as is.
	 */
	private void markRequestAsDuplicate(GTPMessage request) {
		if(gateway.isDuplicateRequestSupported()){
			GTPDataTransferRequest drtrRequest = (GTPDataTransferRequest) request;
			if (!drtrRequest.isRequestMarkedDuplicate()) {
				drtrRequest.markAsDuplicate();
			}
		}
	}
	
	/**
	 * Only the map form is overridden; the inherited byte-array form still throws
	 * UnsupportedOperationException, which handleRequest passes to handleException.
	 */
	public GTPMessage constructRequest(Map<String, Object> requestMap) throws GTPValidationException {
		myLogger.log(Level.FINER, this.name + " Constructing request");
		GTPMessage dataTransferRequest = new GTPDataTransferRequest(myLogger);
		dataTransferRequest.getInstance(requestMap);
		return dataTransferRequest;
	}
	
	/**
	 * Branches on the parsed response type: cause-value handling, version-not-supported
	 * persistence with an alarm, or a duplicate resend of a still-buffered request.
	 */
	protected void doHandleResponse(GTPRequestMessage gtpResponseMessage) {
		GTPMessage gtpResponse = gtpResponseMessage.getResponse();

		if(gtpResponse instanceof GTPDataRecordTransferResponse) {
			performCauseValueOperations(gtpResponseMessage);
		} else if(gtpResponse instanceof GTPPVersionNotSupportedResponse) {
			myLogger.log(Level.FINER, this.name + " Version not supported message received.");
			try {
				writeToFile(gtpResponseMessage, "Reason:Version not supported message received." + ((cgf==null)?"":cgf.toString()) +".");
			}catch(QueueingException ee1) {
				myLogger.log(Level.SEVERE, "Persisting CDRs to file system failed.");
			}
			GTPBackendAlarms alarm = gateway.getGTPBackendAlarmHandler();
			// The alarm source carries the CGF when one is set, and the details name the gateway's
			// chosen version and the request type.
			alarm.raiseAlarmForVersionNotSupported(gateway.getActivityName() + ((cgf==null)?"":cgf.toString()), new StringBuilder().append("Version:")
					.append(gateway.getVersionChosen()).append(",").append("RequestType:").append("DataTransferRequest").toString());
		
		} else {
			// if this request was resent/retried, then mark it as duplicate;
			if(gateway.isRequestInInternalBuffer(gtpResponseMessage.getRequest().getHeaderSequenceNumber())) {
				markRequestAsDuplicate(gtpResponseMessage.getRequest()) ;
				gateway.processRequest(this, gtpResponseMessage) ;
			}
		}
	}
	
	/**
	 * Acceptance causes remove the acknowledged sequence numbers; retriable failures move to the
	 * next CGF; format and IE errors persist the CDRs.
	 */
	private void performCauseValueOperations(GTPRequestMessage responseMessage) {
		GTPDataRecordTransferResponse response = (GTPDataRecordTransferResponse) responseMessage.getResponse();
		myLogger.log(Level.FINER, this.name + " Response with cause code: " + response.getCauseValue() + " received from "
				+ ((cgf==null)?"":cgf.toString()) +".");
		switch (response.getCauseValue()) {
		case GTPConstants.GTPCauseCode_RequestAccepted_Val:
		case GTPConstants.GTPCauseCode_RequestDuplicatedPacketsAlreadyFulfilled_Val:
		case GTPConstants.GTPCauseCode_RequestAlreadyFulfilled_Val:
			gateway.removeRequests(response.getSequenceNumbers());
			// If this request's own sequence number is still buffered, it was not acknowledged and
			// is resubmitted; once retries on the current CGF reach 0, the budget is reset, the
			// next CGF is chosen and the request is marked duplicate first.
			if(gateway.isRequestInInternalBuffer(responseMessage.getRequest().getHeaderSequenceNumber())) {
				try {
					if(retryCount ==0 ){
						retryCount = gateway.getDataTransferRetries() ;
						// if we have exhausted all the retries that we had on the current CGF,
						// then let us change the CGF
						cgf = this.gateway.getNextCGF(this.cgf) ;
						markRequestAsDuplicate(responseMessage.getRequest()) ;
					}
					gateway.processRequest(this, responseMessage) ;
				} catch(CGFNotFoundException e) {
					myLogger.log(Level.FINER, "Unable to send DRTR to any registered CGFs. Hence, persisting CDRs to file system");
					try {
						writeToFile(responseMessage, "Reason:Unable to send DRTR to any registered CGFs.");
					}catch(QueueingException ee1) {
						myLogger.log(Level.SEVERE, "Persisting CDRs to file system failed.");
						return;
					}
				}
			}	
			break ;
		case GTPConstants.GTPCauseCode_CDRDecodingError_Val:
			raiseAlarmForIncorrectResponseAndWriteToFile(responseMessage, "GTPCauseCode_CDR_Decoding_Error") ;
			break ;
		case GTPConstants.GTPCauseCode_InvalidMessageFormat_Val:
			raiseAlarmForIncorrectResponseAndWriteToFile(responseMessage, "Invalid Message Format") ;
			break ;
		case GTPConstants.GTPCauseCode_FormatVersionNotSupported_Val:
			raiseAlarmForIncorrectResponseAndWriteToFile(responseMessage, "Version Not Supported") ;
			break ;
		// These causes always move to the next CGF with a full retry budget and resend the request
		// as a duplicate, provided the gateway still buffers it.
		case GTPConstants.GTPCauseCode_NoResourceAvailable_Val:
		case GTPConstants.GTPCauseCode_ServiceNotSupported_Val:
		case GTPConstants.GTPCauseCode_Response_SYSTEM_FAILURE_VAL:
		case GTPConstants.GTPCauseCode_RequestNotFullfilled_Val:
			try{
				if(gateway.isRequestInInternalBuffer(responseMessage.getRequest().getHeaderSequenceNumber())){
					cgf = this.gateway.getNextCGF(this.cgf) ;
					retryCount = gateway.getDataTransferRetries() ;
					markRequestAsDuplicate(responseMessage.getRequest()) ;
					gateway.processRequest(this, responseMessage) ;
				}	
			}catch(CGFNotFoundException e) {
				myLogger.log(Level.FINER, "Unable to send DRTR to any registered CGFs. Hence, persisting CDRs to file system");
				try {
					writeToFile(responseMessage, "Reason:Unable to send DRTR to any registered CGFs.");
				}catch(QueueingException ee1) {
					myLogger.log(Level.SEVERE, "Persisting CDRs to file system failed.");
					return;
				}				
			}	
			break ;
		case GTPConstants.GTPCauseCode_OptionalIEIncorrect_Val:
			raiseAlarmForIncorrectResponseAndWriteToFile(responseMessage, "Optional IE Incorrect") ;
			break ;
		case GTPConstants.GTPCauseCode_MandatoryIEIncorrect_Val:
			raiseAlarmForIncorrectResponseAndWriteToFile(responseMessage, "Mandatory IE Incorrect") ;
			break ;
		case GTPConstants.GTPCauseCode_MandatoryIEMissing_Val:
			raiseAlarmForIncorrectResponseAndWriteToFile(responseMessage, "Mandatory IE Missing") ;
			break ;
		case GTPConstants.GTPPCauseCode_Sequence_Numbers_Of_Cancelled_Or_Released_Packets_IE_Incorrect_Val:
			raiseAlarmForIncorrectResponseAndWriteToFile(responseMessage, "Sequence_Numbers_Of_Cancelled_Or_Released_Packets_IE_Incorrect") ;
			break ;
		// Unrecognised cause values are ignored and the request stays in the gateway buffer.
		default:
			break;
		}
	}

	/**
	 * Logs the reason at FINER and persists the CDRs; the only alarm involved is the CDR-writing
	 * one inside writeToFile.
	 */
	private void raiseAlarmForIncorrectResponseAndWriteToFile(GTPRequestMessage message,
			String reason) {
		myLogger.log(Level.FINER, "Persisting CDRs to file system. Reason :"+reason);
		try {
			writeToFile(message, reason) ;
		}catch(QueueingException ee1) {
			myLogger.log(Level.SEVERE, "Persisting CDRs to file system failed.");
		}
	}
	
	/**
	 * Any exception during request handling, including GTPValidationException, persists the CDRs
	 * and yields a null response, so the base class's discard and version-not-supported handling
	 * does not apply.
	 */
	@Override
	protected byte[] handleException(GTPRequestMessage requestMessage, Exception e) {
		myLogger.log(Level.FINER, "Unexepected error occured while creating DRTR message", e);
		try {
			writeToFile(requestMessage, "Reason:Unexepected error occured while creating DRTR message");
		}catch(QueueingException ee1) {
			myLogger.log(Level.SEVERE, "Persisting CDRs to file system failed.");
		}
		return null ;
	}
}
