package cmg.stdapp.connector;

import cmg.runtime.engine.activity.ActivitySetupException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 * Helper class. The class support periodic checking that our peer (back- / frontend) is still alive
 * from the other peer (front- / backend). The class takes care to re-establish the association
 * between the two peers, in case they for some reason has been disconnected. 
 *
 */
public class AssociationChecker extends TimerTask {

	private final ConnectorPeer ownPeer;
	private final String associateId;
	private final int interval;
	/**
	 * Each checker owns one Timer, and every check runs on that timer's thread.
	 */
	private Timer timer = new Timer();

	private final Logger logger;

	/**
	 * Create a new association checker for a spesific peer.
	 * 
	 * @param ownPeer Our peer instance
	 * @param associateId The expected id of the other peer
	 * @param interval The check interval, in seconds
	 * @param logger The logger to output on
	 */
	public AssociationChecker(ConnectorPeer ownPeer, String associateId, int interval, Logger logger) {
		this.ownPeer = ownPeer;
		this.associateId = associateId;
		this.interval = interval;
		this.logger = logger;
	}

	/**
	 * Start the timer.
	 */
	public void start() {
		logger.log(Level.FINER, "Start association checker, own peer " + ownPeer.getConnectorID() +
			" with associate " + associateId);
		/**
		 * Note that time is set in milliseconds.
		 */
		timer.schedule(this, 0, 1000 * interval);
	}

	/**
	 * Terminate the timer.
	 */
	public void terminate() {
		logger.log(Level.FINER, "Terminate association checker, own peer " + ownPeer.getConnectorID() +
			" with associate " + associateId);
		timer.cancel();
	}

	@Override
	public void run() {
		try {
			// The cases are checked in order: the associate is not registered, it is registered
			// but unreachable, or it is reachable but our own peer is not associated.
			ConnectorPeer receiverPeer = ConnectorFinder.INSTANCE.lookup(associateId);
			// The other peer is unavailable (not registered).
			if (null == receiverPeer) {
				// Nothing is reconnected here; the next tick looks the associate up again.
				connectionLost();
			// The other peer is disconnected
			} else if (!receiverPeer.ping()) {
				connectionLost();
				logger.log(Level.FINER, "Try reconnecting " + ownPeer.getConnectorID() + " connected with " + associateId);
				connectReceiver(associateId);
				// This is skipped when connectReceiver throws, because that exception is caught
				// below.
				ownPeer.cease();
				// The other peer is free / not connected to us.
			} else if (!ownPeer.ping()) {
				logger.log(Level.FINER, "Other peer exists. Try reconnecting " + ownPeer.getConnectorID() + " connected with " + associateId);
				// The receiver's stale association is released first so that the receiver will
				// accept the new one.
				receiverPeer.release(ownPeer);
				connectReceiver(associateId);
			}
		} catch (ActivitySetupException e) {
			// Checked failures are only logged so that later ticks still run. An unchecked
			// exception would end the Timer thread and stop all further checks.
			logger.log(Level.WARNING, "Failed to connect to receiver", e);
		} catch (NamingException e) {
			logger.log(Level.WARNING, "Failed to lookup peer, problem with naming connector service", e);
		}
	}

	/**
	 * Connection to the other peer has been lost / is non responsive.
	 */
	private void connectionLost() {
		// The association is released before the alarm is raised.
		ownPeer.release(ownPeer.getCurrentAssociate());
		ownPeer.raise();
		logger.log(Level.WARNING, "Ping failed from own peer " + ownPeer.getConnectorID() +
			" towards " + associateId);
	}

	/**
	 * Associate our peer with the peer having the given associated id.
	 * 
	 * @param associateId - The associated peer. This is not allowed to be "our own" id registration.
	 * @throws ActivitySetupException
	 */
	private ConnectorPeer connectReceiver(String associateId) throws ActivitySetupException {
		try {
			logger.log(Level.FINER, "Connect " + ownPeer.getConnectorID() + " with " + associateId);
			ConnectorPeer otherPeer = ConnectorFinder.INSTANCE.lookup(associateId);
			if (null == otherPeer) {
				throw new ActivitySetupException("Failed to find receiver with id=" + associateId);
			}

			associate(ownPeer, otherPeer);
			logger.log(Level.FINER, "Own peer " + ownPeer.getConnectorID() + " connected with " + associateId);
			return otherPeer;
		} catch (NamingException e) {
			throw new ActivitySetupException(e);
		}
	}

	/**
	 * Associate the two given peers together.
	 * 
	 * @param ownPeer
	 * @throws ActivitySetupException
	 */
	private void associate(ConnectorPeer ownPeer, ConnectorPeer otherPeer) throws ActivitySetupException {
		logger.log(Level.FINER, "Association-checker: Associate " + ownPeer.getConnectorID() + " with " + otherPeer.getConnectorID());
		// Our own side is associated first. If the receiver then refuses, our own side keeps its
		// new association.
		if (!ownPeer.associate(otherPeer)) {
			throw new ActivitySetupException("Own peer already associated with " + 
				ownPeer.getCurrentAssociate());
		} else if (!otherPeer.associate(ownPeer)) {
			throw new ActivitySetupException("Failed to associate with receiver. Receiver " +
				"associated with other sender.");
		}
	}
        /**
	 * Update timer with new interval value.
	 *
	 * @param ReRegisterPeerInterval  Used to modify timer value
	 */
	public void updateTimerInterval(int ReRegisterPeerInterval) {
		try {
			timer.cancel();
			timer = new Timer();
			 /**
			  * Note that time is set in milliseconds.
			  */
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					AssociationChecker.this.run();
				}
			}, 0, 1000 * ReRegisterPeerInterval);
		}
		catch(Exception ex) {}
	}
}
