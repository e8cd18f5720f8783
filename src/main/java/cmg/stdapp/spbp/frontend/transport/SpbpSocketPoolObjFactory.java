/*
 * Supplies the commons-pool factory behind the TCP socket pool, where each pooled object is an
 * SpbpConnectionWrapper for one fixed host and port. makeObject builds the wrapper with the
 * activity's profile retry settings, opens its socket, gives it the activity's request handler and
 * starts its reader thread. destroyObject undoes these steps.
 */
package cmg.stdapp.spbp.frontend.transport;

import cmg.stdapp.spbp.SpbpActivity;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.spbp.frontend.profiles.SpbpProfile;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool.PoolableObjectFactory;

public class SpbpSocketPoolObjFactory implements PoolableObjectFactory {

	private final String hostUrl;
	private final int hostPort;
	private final Logger communicationLogger;
	private SpbpActivity activity;

	public SpbpSocketPoolObjFactory(String hostUrl, int hostPort, Logger communicationLogger, SpbpActivity activity) {
		this.hostUrl = hostUrl;
		this.hostPort = hostPort;
		this.communicationLogger = communicationLogger;
		this.activity = activity;
	}

	public void activateObject(Object obj) throws Exception {
	}

	/**
	 * Closes the socket and the sender, then interrupts and waits for the reader thread. Any
	 * failure is logged as a warning rather than thrown to the pool.
	 */
	public void destroyObject(Object obj) throws Exception {
		if (obj instanceof SpbpConnectionWrapper) {
			SpbpConnectionWrapper connListener;
			try {
				connListener = (SpbpConnectionWrapper) obj;
				if (null != connListener) {
					communicationLogger.log(Level.FINER, "Connection Closed with " + hostUrl + ".");
					connListener.closeConnection();
					connListener.interrupt();
					connListener.join();
				}
			} catch (Exception e) {
				communicationLogger.warning("Destroying object in TCPSocketPoolObjectFactory failed!!" + e.getMessage());
			}
		}
	}

	public Object makeObject() throws Exception {
		SpbpConnectionWrapper connListener;
		try {
			connListener = new SpbpConnectionWrapper(hostUrl, hostPort, communicationLogger, ((SpbpProfile) activity.getProfile()).getConnectionInitializationAttempt(),
					((SpbpProfile) activity.getProfile()).getConnectionInitializationRetryInterval());
			connListener.createConnection();
			connListener.setHandler(activity.getRequestHandler());
			communicationLogger.log(Level.FINER, "Connection Created with " + hostUrl + ".");
		} catch (UnknownHostException e) {
			// Resolution and connect failures reach the pool as a plain Exception that carries
			// only the message.
			throw new Exception(e.getMessage());
		} catch (IOException e) {
			throw new Exception(e.getMessage());
		}
		// Started only after the handler is set, since a read failure calls the handler.
		connListener.start();
		return connListener;
	}

	public void passivateObject(Object obj) throws Exception {
	}

	/**
	 * Every object passes validation, and activation and passivation do nothing.
	 */
	public boolean validateObject(Object obj) {
		return true;
	}

}
