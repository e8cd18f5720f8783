package cmg.stdapp.connector;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Class is for internal use and usually not for other customized usage.
 * Registry of connector peers by unique name. A back-end peer binds itself
 * to this finder, so that a front-end can look it up for a given identity
 * and forward a request towards it.
 *
 */
public enum ConnectorFinder {

	/**
	 * Enum singleton, so there is one registry per class loader.
	 */
	INSTANCE;

	/**
	 * ConcurrentHashMap rejects null names and null peers with NullPointerException.
	 */
	private final ConcurrentMap<String, ConnectorPeer> receivers = new ConcurrentHashMap<String, ConnectorPeer>();
	private final Logger logger = LoggerFactory.createLogger("module.Services.Connector Finder");

	/**
	 * Bind a unique name for a connector peer.
	 * 
	 * @param name
	 * @param receiver
	 * @throws NamingException
	 */
	public void bind(String name, ConnectorPeer receiver) throws NamingException {
		// putIfAbsent is atomic. Of several concurrent binders for one name, exactly one succeeds
		// and the others get NameAlreadyBoundException.
		ConnectorPeer existingPeer = receivers.putIfAbsent(name, receiver);
		if (null == existingPeer) {
			logger.finer("Bound connector " + name + " with " + receiver.getConnectorID());
		} else {
			logger.warning("Failed to bind connector, " + name + " already bound with " + existingPeer.getConnectorID());
			throw new NameAlreadyBoundException(name);
		}
	}

	/**
	 * Bind a name for a connector peer, replacing any existing binding.
	 * 
	 * @param name
	 * @param receiver
	 * @throws NamingException
	 */
	public void rebind(String name, ConnectorPeer receiver) throws NamingException {
		// Any previous peer under this name is replaced without notice.
		receivers.put(name, receiver);
		logger.finer("Rebound connector " + name + " with " + receiver.getConnectorID());
	}

	/**
	 * Unbind a connector peer.
	 * 
	 * @param name
	 * @throws NamingException
	 */
	public void unbind(String name) throws NamingException {
		ConnectorPeer peer = receivers.remove(name);
		if (null != peer) {
			logger.finer("Unbound connector " + name + " from " + peer.getConnectorID());
		} else {
			logger.warning("Failed to unbind connector  "  + name + ", not bound");
			// Unbinding a name that is not bound is an error, not a no-op.
			throw new NameNotFoundException(name);
		}
	}

	/**
	 * Lookup a connector peer for a given connector identifier.
	 * 
	 * @param key receiver id, name of connector s
	 * @return
	 * @throws NamingException
	 */
	public ConnectorPeer lookup(String key) throws NamingException {
		// An unknown key yields null rather than an exception, so callers must check for null.
		return receivers.get(key);
	}
}
