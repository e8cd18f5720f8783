package cmg.stdapp.connector;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Activity;
import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 * Represents the "other peer" on the Connector protocol. Has a built in watch
 * dog functionality to periodically check the association to the other peer.
 * Contains the methods to start and stop association, i.e. to make the
 * other-party peer known. The association can be set and reset at any time.
 */
public class ConnectorPeerImpl implements ConnectorPeer {

	/**
	 * Reference to the Connector Activity own peer.
	 */
	private final InternalConnectorActivity ownPeer;

	/**
	 * Reference to the Connector Activity associate peer. Can be set to null
	 * when it has not associated or the association has been reset.
	 */
	private volatile ConnectorPeerAdapter associatePeer;

	/**
	 * Address passed to Services.notify for both the connection-lost and the reestablished
	 * notification.
	 */
	private final String alarmAddress;

	/**
	 * Starts as failed, so raise() sends nothing until cease() has run once, and the first cease()
	 * always sends the reestablished notification.
	 */
	private boolean hasFailed = true;

	/**
	 * Watcher used to periodically check the association.
	 */
	private AssociationChecker watcher;

	/**
	 * Logger.
	 */
	private final Logger logger;

	/**
	 * Upper bound for getOrWaitForAssociate. It can be changed at any time through
	 * setConnectTimeout.
	 */
	private int connectTimeout;

	/**
	 * Constructor. Binds this peer under its connector ID and, if an associate
	 * peer is defined, starts the association watcher.
	 * 
	 * @throws ActivitySetupException
	 *             if the binding fails.
	 */
	public ConnectorPeerImpl(final InternalConnectorActivity receiver,
			final PeerDefinition associatePeer, final int connectTimeout,
			final String alarmAddress, final Logger logger)
			throws ActivitySetupException {
		try {
			this.ownPeer = receiver;
			this.alarmAddress = alarmAddress;
			this.logger = logger;
			this.connectTimeout = connectTimeout;
			// The peer is bound under its own connector ID before the watcher starts, so it can be
			// looked up by the time the first check runs.
			ConnectorFinder.INSTANCE.rebind(getConnectorID(), this);
			// Without an associate definition no watcher is created and the field stays null.
			// terminate() and the watcher calls must allow for that.
			if (null != associatePeer) {
				this.watcher = new AssociationChecker(this,
						associatePeer.getPeerId(),
						associatePeer.getReconnectInterval(), logger);
				this.watcher.start();
			}
		} catch (NamingException e) {
			throw new ActivitySetupException(e);
		}
	}

	/**
	 * Terminates the watcher thread, unbinds this peer and releases the
	 * current association.
	 */
	@Override
	public void terminate() {
		try {
			if (null != this.watcher) {
				this.watcher.terminate();
				// Cleared so that a second terminate() does not touch the stopped watcher.
				this.watcher = null;
			}
			// A successor bound under the same connector ID keeps its binding.
			if (ConnectorFinder.INSTANCE.lookup(getConnectorID()) == this) {
				ConnectorFinder.INSTANCE.unbind(getConnectorID());
			}
			// With no current association release() gets null and returns false, so this warning
			// is also logged when nothing was associated.
			if (!release(getCurrentAssociate())) {
				logger.log(Level.WARNING,
						"Failed to release association with sender");
			}
		} catch (NamingException e) {
			logger.log(Level.WARNING, "Failed to deactivate", e);
		}
	}

	/**
	 * Calls on the {@link InternalConnectorActivity} to process a request that
	 * came from the other peer.
	 */
	@Override
	public void remoteRoute(final Transaction t) {
		this.ownPeer.remoteRoute(t);
	}

	/**
	 * @return The associated activity for this peer.
	 */
	@Override
	public Activity getActivity() {
		return this.ownPeer;
	}

	/**
	 * Sets the other peer, only one is allowed.
	 */
	@Override
	public boolean associate(final ConnectorPeerAdapter peer) {
		synchronized (this) {
			// Accepts the peer when nothing is associated, when it is the same object, or when it
			// has the same connector ID. A reconnecting peer with the same ID replaces its old
			// adapter. A peer with another ID is refused until the current one is released.
			if (null == this.associatePeer
					|| peer == this.associatePeer
					|| this.associatePeer.getConnectorID().equals(
							peer.getConnectorID())) {
				this.associatePeer = peer;
				// Wakes threads blocked in getOrWaitForAssociate.
				notifyAll();
				logger.finer("Associated " + peer.getConnectorID());
				return true;
			}
			logger.finer("Failed to associate " + peer.getConnectorID());
			return false;
		}
	}

	/**
	 * Releases the other peer. Only the associate is allowed to be released.
	 */
	@Override
	public boolean release(final ConnectorPeerAdapter peer) {
		synchronized (this) {
			// A null peer, or no current association, is refused without logging.
			if (null == this.associatePeer || null == peer) {
				return false;
			}
			if (peer == this.associatePeer
					|| peer.getConnectorID().equals(
							this.associatePeer.getConnectorID())) {
				this.associatePeer = null;
				logger.finer("Released " + peer.getConnectorID());
				return true;
			}
			logger.finer("Failed to release " + peer.getConnectorID());
			return false;
		}
	}

	/**
	 * @return The associated peer, can be null if there is no association.
	 */
	@Override
	public ConnectorPeerAdapter getCurrentAssociate() {
		return this.associatePeer;
	}

	/**
	 * @return The associated peer, will wait for the association until the
	 *         configured timeout is reached and null will be returned.
	 */
	@Override
	public ConnectorPeerAdapter getOrWaitForAssociate() {
		// Fast path, read without taking the lock.
		if (null != this.associatePeer) {
			return this.associatePeer;
		}
		synchronized (this) {
			final long timer = System.currentTimeMillis();
			try {
				// The loop re-checks after every wake-up. It ends when an associate is set or the
				// deadline passes, and then returns whatever is set, possibly null.
				while (null == this.associatePeer
						&& System.currentTimeMillis() < timer + connectTimeout) {
					wait(1000 * connectTimeout);
				}
				return this.associatePeer;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				logger.log(Level.WARNING, "Interrupted while waiting for receiver", e);
			}
		}
		return null;
	}

	/**
	 * Does not do any real pinging. A "ping" is returned positive if there is a
	 * current peer association.
	 */
	@Override
	public boolean ping() {
		return (null != this.associatePeer);
	}

	/**
	 * @return The unique Connector ID of the own peer.
	 */
	@Override
	public String getConnectorID() {
		return this.ownPeer.getConnectorID();
	}

	@Override
	public void raise() {
		// Sends at most one lost notification per failure. Repeated calls do nothing until cease()
		// runs.
		if (!hasFailed) {
			hasFailed = true;
			Services.notify(
					alarmAddress,
					NotificationId.getNotificationId("CONNECTOR_CONN_ERROR"),
					"Ping failed, connection lost", "");
		}
	}

	@Override
	public void cease() {
		// Sends the reestablished notification only on a change from failed, so periodic
		// successful checks stay silent.
		if (hasFailed) {
			hasFailed = false;
			Services.notify(
					alarmAddress,
					NotificationId.getNotificationId("CONNECTOR_CONN_CEASE"),
					"Connection reestablished", "");
		}
	}

	@Override
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	@Override
	public void updateAssociationChecker(int reconnectInterval) {
		final AssociationChecker current = this.watcher;
		if (null != current) {
			current.updateTimerInterval(reconnectInterval);
		}
	}

}
