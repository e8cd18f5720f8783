package cmg.stdapp.lookups.af.client;

import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.profiles.SubscriptionIdTypePrioProfile;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract class for the communication with the account finder
 * 
 */
public abstract class AFClient {
	/**
	 * Set when the critical alarm for losing both servers is raised and reset when it is ceased.
	 * This way the alarm goes out once per outage, not on every failed query.
	 */
	private boolean failoverFailedHandled = false;
	/**
	 * The same kind of flag, for the minor alarm about failing over from the primary server.
	 */
	private boolean failoverOccuredHandled = false;

	/**
	 * Enum for the mapping errors from the account finder
	 * 
	 * @see cmg.stdapp.lookups.af.client.AFClient.AFException
	 * 
	 */
	public enum ERROR_MAPPING {
		/**
		 * Name not found in account finder
		 */
		NAME_NOT_FOUND((short) 1, "The requested information was not found in the Account Finder."),
		/**
		 * Standard exception from communication protocol
		 */
		STANDARD_EXCEPTION((short) 1, "StandardException"),
		/**
		 * Used when request message id and response message id doesn't match
		 */
		REQUEST_ID_MISSMATCH((short) 2, "The request id does not match the response id.");
		/**
		 * These codes are not unique: NAME_NOT_FOUND and STANDARD_EXCEPTION both carry 1, so
		 * compare the enum constant, not this code.
		 */
		public short theError;
		public String theMessage;

		ERROR_MAPPING(short aError, String aMessage) {
			theError = aError;
			theMessage = aMessage;
		}
	}

	/**
	 * Thrown when an account finder error occurs
	 * 
	 * 
	 */
	public class AFException extends Exception {
		public ERROR_MAPPING theMapping;
		String theExtraMessage = null;
		private static final long serialVersionUID = 5665999642245507778L;

		public AFException(ERROR_MAPPING theMapping) {
			this.theMapping = theMapping;
		}

		public AFException(ERROR_MAPPING theMapping, String theExtraMessage) {
			this.theMapping = theMapping;
			this.theExtraMessage = theExtraMessage;

		}

		/**
		 * The result always starts with a newline. When the one-argument constructor was used,
		 * theExtraMessage is null and nothing is appended after the mapping message.
		 */
		@Override
		public String getMessage() {
			StringBuilder builder = new StringBuilder();
			// no detail message is passed to the super constructor
			if (super.getMessage() != null) {
				builder.append(super.getMessage());
			}
			builder.append("\n");
			builder.append(theMapping.theMessage);
			if (theExtraMessage != null) {
				builder.append(theExtraMessage);
			}
			return builder.toString();
		}

		public ERROR_MAPPING getTheMapping() {
			return theMapping;
		}
	}

	/**
	 * Subclasses use this as the total number of attempts, not extra ones. Their loops run while i
	 * < retries, so 1 means a single try and 0 or less means none.
	 */
	public int retries = 1;

	protected Logger logger;
	protected static final String CONNECTION_REFUSED = "Failed to open connection to account finder.";
	protected static final String FAIL_OVER = "Failing over to the secondary account finder.";
	protected static final String ALARM_FAIL_OVER = "Failed over to secondary account finder, MINOR";
	protected static final String CONNECTION_REFUSED_COMPLETELY = "Failed to open connection to both primary and secondary account finder.";
	protected static final String COMMUNICATION_FAILED = "Failed to send, or receive information to account finder server.";
	protected static final String ALARM_SECONDARY = "Failed to open connection to both primary and secondary account finder, CRITICAL.";
	protected static final String ACCOUNT_FINDER_QUERY_RECEIVED = "Account Finder response received.";
	protected static final String ACCOUNT_FINDER_QUERY_SENT = "Account Finder query sent.";
	protected static final String COMMUNICATION_RETRYING = "Retrying communication";

	/**
	 * Creates an account finder client
	 */
	public AFClient(Logger aLogger) {
		logger = aLogger;
	}

	/**
	 * Sends a query towards the account finder and receives a DNS response
	 * 
	 * @param theSubscriptionIdType
	 *            and identifier value.
	 * @param theQueryParameter
	 *            post-paid, static, dynamic query parameter.
	 * @return the DNS response from the account finder
	 * @throws IOException  on communication error
	 */
	public abstract AFDnsResponse send(SubscriptionIdTypePrioProfile.PropertyPair theSubscriptionIdType, String theQueryParameter)
			throws IOException, AFException;

	/**
	 * Cleans up the clients
	 */
	public abstract void cleanup() throws IOException;
	
	/**
	 * Returns the logger
	 */
	public Logger getLogger() {
		return logger;
	}



	/**
	 * The flag is set before the alarm, so callers that check isFailoverOccuredHandled() do not
	 * raise the minor alarm again.
	 */
	protected void informFailingOver() {
		failoverOccuredHandled = true;
		logger.log(Level.SEVERE, FAIL_OVER);
		alarm(NotificationId.ACCOUNTFINDER_LOOKUP_PRIMARY_CONN_ESTAB_ERROR, ALARM_FAIL_OVER);
	}

	private void alarm(int aNotificationId, String aMessage) {
		Services.notify("Account Finder Lookup", aNotificationId, aMessage, "");
	}

	protected boolean isFailoverOccuredHandled() {
		return failoverOccuredHandled;
	}

	protected boolean isFailoverFailedHandled() {
		return failoverFailedHandled;
	}

	/**
	 * Raises the critical alarm once until clearMajorAlarm() resets the flag.
	 */
	protected void informFailoverFailed() {
		failoverFailedHandled = true;
		logger.log(Level.SEVERE, CONNECTION_REFUSED_COMPLETELY);
		alarm(NotificationId.ACCOUNTFINDER_LOOKUP_SECONDARY_CONN_ESTAB_ERROR, ALARM_SECONDARY);
	}

	/**
	 * Resets the flag so that a later failover is alarmed again. The cease notification is sent
	 * even if no alarm was raised, because cleanup() calls this unconditionally.
	 */
	protected void clearMinorAlarm() {
		failoverOccuredHandled = false;
		alarm(NotificationId.ACCOUNTFINDER_LOOKUP_PRIMARY_CONN_ESTAB_ERROR_CEASE, "Primary server is active");
		if (logger.isLoggable(Level.INFO)) {
			logger.info("Account Finder: Primary server is active");
		}
	}

	protected void clearMajorAlarm() {
		failoverFailedHandled = false;
		alarm(NotificationId.ACCOUNTFINDER_LOOKUP_SECONDARY_CONN_ESTAB_ERROR_CEASE, "Secondary server is active");
		if (logger.isLoggable(Level.INFO)) {
			logger.info("Account Finder: Secondary server is active");
		}
	}

	/** Returns true if logger is at warning level */
	protected boolean warning() {
		return logger.isLoggable(Level.WARNING);
	}

	/** Returns true if logger is at finer level */
	protected boolean finer() {
		return logger.isLoggable(Level.FINER);
	}
}
