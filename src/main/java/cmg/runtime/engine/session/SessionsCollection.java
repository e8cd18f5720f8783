package cmg.runtime.engine.session;

import cmg.util.expirywatcher.ExpiryListener;

/**
 * Where the session handler keeps its sessions (in memory, in a container or in a database).
 * The context returned by beginTransaction is handed to insert, update, remove and commit or
 * rollback.
 */
public interface SessionsCollection {

	SessionData find(String id) throws SessionOperationException;

	SessionData insert(Object context, SessionData session) throws SessionOperationException;

	SessionData update(Object context, SessionData session) throws SessionOperationException;

	boolean remove(Object context, SessionData session) throws SessionOperationException;

	boolean remove(String id) throws SessionOperationException;

	int removeFromHost(String host) throws SessionOperationException;

	int removeFromConfig(String config) throws SessionOperationException;

	void clear() throws SessionOperationException;

	Object beginTransaction() throws SessionOperationException;

	void commitTransaction(Object context) throws SessionOperationException;

	void rollbackTransaction(Object context) throws SessionOperationException;

	void terminate();

	Long getSize(String config) throws SessionOperationException;

	void raise(String message);

	void cease();

	void addListener(ExpiryListener listener);

	void setExpiry(String id, long expiryTime);
}
