/*
 * Runs one server-side SMPP session over an accepted connection, with a Receiver reading PDUs and
 * a Transmitter writing them on the same connection. The run loop first waits, up to the server's
 * session initiation timeout, for a bind request and hands it to the PDU processor. Only a zero
 * command status lets the session go on. After that, each received request or response goes to the
 * processor until the server's inactivity timer expires or stop is called. The processor must be
 * set before run, stop or send is used, since they call it without a null check.
 */
package cmg.protocols.smpp;

import cmg.stdapp.smsserver.SmsServer;

import com.ericsson.cm.common.logging.SubComponent;
import com.logica.smpp.Connection;
import com.logica.smpp.Receiver;
import com.logica.smpp.SmppObject;
import com.logica.smpp.TimeoutException;
import com.logica.smpp.Transmitter;
import com.logica.smpp.pdu.BindRequest;
import com.logica.smpp.pdu.PDU;
import com.logica.smpp.pdu.Request;
import com.logica.smpp.pdu.Response;
import com.logica.smpp.pdu.ValueNotSetException;

import java.io.IOException;
import java.net.SocketException;
import java.util.logging.Level;

public class SMSCSession extends SmppObject implements Runnable {
	
	private Receiver receiver;
	private Transmitter transmitter;
	private PDUProcessor pduProcessor;
	private Connection connection;
	private long receiveTimeout = 60000;
	/**
	 * Cleared by stop and by a failed bind; the run loop checks it before each receive.
	 */
	private boolean keepReceiving = true;
	SmsServer smsServer = null;
	
	/**
	 * Filled by createSessionInfo from the bind request; null until then.
	 */
	SMSCSessionInfo sessionInfo= null;

	public SMSCSession(Connection connection, SmsServer smsServer) {
		this.connection = connection;
		// Transmitter and receiver share this one connection, and the receiver is built after the
		// transmitter because it takes it as an argument.
		transmitter=new Transmitter(connection);
		receiver=new Receiver(transmitter, connection);
		this.smsServer = smsServer;
	}
	
	/**
	 * Clears the loop flag, closes the connection while ignoring close errors, stops the receiver
	 * and tells the processor to exit.
	 */
	public void stop() {
		keepReceiving = false;
		try {
			connection.close();
		} catch (IOException e) {
			// we are not interested in this
		}
		if (receiver != null) {
			receiver.stop();
		}
		pduProcessor.exit();
	}
	
	@Override
	public void run() {
		// wait for a bind request, then pass incoming PDUs to the processor
		// if inactivity timer is exceeded then stop the session
		
		PDU pdu=null;
		
		// start our receiver thread
		receiver.start();
		
		// if the bind request is not received within allowed time
		// session should be stopped
	    keepReceiving = this.receiveBindRequest(pdu);
	    // A missing or rejected bind ends the session at once, without entering the PDU loop.
	    if (!keepReceiving) {
	    	stop();
	    	return;
	    }

		while (keepReceiving) {
			try {
				// Each wait is bounded by the server's inactivity timer, and a timeout stops the
				// session.
				pdu=receiver.receive(smsServer.getSessionInactivityTimer());
			} catch (TimeoutException e) {
				(smsServer).getLogger(SubComponent.SessionHandling).log(Level.SEVERE, "Session Inactivity Timer: Session timed out as no request received"
						                                               		+" for the last " + smsServer.getSessionInactivityTimer()
						                                                    + " seconds");
				// stop clears keepReceiving, so the continue that follows leaves the loop.
				stop();
				continue;
			} catch (Exception e) {
				
				(smsServer).getLogger(SubComponent.SessionHandling).log(Level.SEVERE, "Exception Encouneterd in run of SMSCSession");
				// Any other receive failure is logged, and the loop tries the next receive.
				continue;
			}
			// A null PDU, or one that is neither a request nor a response, is dropped.
			if (pdu != null) {
				if (pdu.isRequest()) {
					// The status returned by clientRequest is ignored here, unlike during the
					// bind; responses are also given the server.
					pduProcessor.clientRequest((Request) pdu);
				} else if (pdu.isResponse()) {
					pduProcessor.clientResponse((Response) pdu, smsServer);
				}
			}
		}
		
	}
	
	/**
	 * Polls the receiver until a bind request arrives or the initiation timeout runs out, working
	 * out the remaining wait from the clock after each attempt. Non-bind PDUs and receive
	 * exceptions are skipped, so they only use up time. For example, with a timeout of 30000 ms
	 * and a stray PDU arriving after 12000 ms, the next receive waits at most 18000 ms. Returns
	 * true only when the processor answers the bind with status 0.
	 */
	private boolean receiveBindRequest(PDU pdu) {
		
		long currentTime = System.currentTimeMillis();
		long endTime = currentTime + smsServer.getSessionInitiationTimeOut();
		
		while (endTime > currentTime) {
			try {
				pdu=receiver.receive(endTime-currentTime);
				if (pdu != null) {
					if (isBindRequest(pdu)) {
						// The processor handles the bind itself, and its returned command status
						// decides whether the session is accepted.
						int commandStatus = pduProcessor.clientRequest((Request) pdu);//get the status of binding request
						if (commandStatus == 0){
							return true; //Successful Binding Request
						}
						else {
							return false; // some other bindrequest failure, close the session
						}
					}
				}
			} catch (Exception e) {
				// drop only this request.
			}
			// Refreshed after every attempt so that the loop test and the next wait reflect the
			// time already spent.
			currentTime = System.currentTimeMillis();
		}
		smsServer.getLogger(SubComponent.SessionHandling).log(Level.SEVERE, "Session Init Timer: Session timed out as no bind request received"
                                                                     	    +" for the last " + smsServer.getSessionInitiationTimeOut()
                                                                     	    + " seconds");
		
		return false; // timeout occured while waiting for a binding request
	}
	
	/**
	 * Recognises the three bind commands by numeric command id; anything that is not a Request,
	 * such as a response, is rejected.
	 */
	private boolean isBindRequest(PDU pdu) {
		boolean bindRequest = false;
		if (pdu instanceof Request) {
			Request request = (Request)pdu;
			int commandId = request.getCommandId();
			// bind_transmitter (2), bind_transceiver (9), bind_receiver (1)
			if (commandId == 2
			        || commandId == 9
			        || commandId == 1) {
				bindRequest = true;
			}
		}
		return bindRequest;
	}

	/**
	 * A PDU with an unset value is only logged. A socket or other I/O failure removes this session
	 * from the server's list and shuts it down.
	 */
	public void send(PDU pdu) {
		try {
			transmitter.send(pdu);
		} catch (ValueNotSetException e) {
			(smsServer).getLogger(SubComponent.SessionHandling).log(Level.SEVERE, "Value is not set for PDU");
		} catch (SocketException e) {
			(smsServer).getLogger(SubComponent.SessionHandling).log(Level.SEVERE, "Socket Exception. Closing the session on sms server. Reason:" + e.getMessage());
			
			// SocketException is caught before the broader IOException, but both take the same
			// shutdown path.
			smsServer.removeSessionFromSessionList(this);
			stop();
			
			receiver.stop();
			pduProcessor.exit();
			
		} catch (IOException e) {
			(smsServer).getLogger(SubComponent.SessionHandling).log(Level.SEVERE, "Socket Exception. Closing the session on sms server. Reason:" + e.getMessage());
			
			smsServer.removeSessionFromSessionList(this);
			stop();
			
			receiver.stop();
			pduProcessor.exit();
		}
	}
	
	public void setPDUProcessor (PDUProcessor pduProcessor) {
		this.pduProcessor = pduProcessor;
	}
	
	/**
	 * Stored and returned by the getter; the run loop takes its timeouts from the server instead.
	 */
	public void setReceiveTimeout (long timeout) {
		this.receiveTimeout = timeout;
	}
	
	public long getReceiveTimeout () {
		return receiveTimeout;
	}

	/**
	 * An unsupported command id makes SMSCSessionInfo throw, which leaves any earlier session info
	 * in place.
	 */
	public void createSessionInfo(BindRequest request) throws Exception  {
	    setSessionInfo(new SMSCSessionInfo(request.getSystemId(),request.getAddressRange(),request.getCommandId()));
	}

	public SMSCSessionInfo getSessionInfo() {
		return sessionInfo;
	}

	public void setSessionInfo(SMSCSessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	/**
	 * The hash changes whenever keepReceiving, pduProcessor, receiveTimeout or sessionInfo change,
	 * for example when the session is bound or stopped.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((connection == null) ? 0 : connection.hashCode());
		result = prime * result + (keepReceiving ? 1231 : 1237);
		result = prime * result + ((pduProcessor == null) ? 0 : pduProcessor.hashCode());
		result = prime * result + (int) (receiveTimeout ^ (receiveTimeout >>> 32));
		result = prime * result + ((receiver == null) ? 0 : receiver.hashCode());
		result = prime * result + ((sessionInfo == null) ? 0 : sessionInfo.hashCode());
		result = prime * result + ((smsServer == null) ? 0 : smsServer.hashCode());
		result = prime * result + ((transmitter == null) ? 0 : transmitter.hashCode());
		return result;
	}

	/**
	 * Two sessions are equal only when every field matches, including the loop flag and the
	 * timeout; component objects are compared with their own equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SMSCSession other = (SMSCSession) obj;
		if (connection == null) {
			if (other.connection != null)
				return false;
		} else if (!connection.equals(other.connection))
			return false;
		if (keepReceiving != other.keepReceiving)
			return false;
		if (pduProcessor == null) {
			if (other.pduProcessor != null)
				return false;
		} else if (!pduProcessor.equals(other.pduProcessor))
			return false;
		if (receiveTimeout != other.receiveTimeout)
			return false;
		if (receiver == null) {
			if (other.receiver != null)
				return false;
		} else if (!receiver.equals(other.receiver))
			return false;
		if (sessionInfo == null) {
			if (other.sessionInfo != null)
				return false;
		} else if (!sessionInfo.equals(other.sessionInfo))
			return false;
		if (smsServer == null) {
			if (other.smsServer != null)
				return false;
		} else if (!smsServer.equals(other.smsServer))
			return false;
		if (transmitter == null) {
			if (other.transmitter != null)
				return false;
		} else if (!transmitter.equals(other.transmitter))
			return false;
		return true;
	}
	
}
