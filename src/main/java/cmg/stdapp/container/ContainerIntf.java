package cmg.stdapp.container;

import java.util.List;
import java.util.Set;

/**
 * Where a container activity keeps its entities: in memory, in a database or replicated to a
 * peer.
 */
public interface ContainerIntf {

	Entity getEntity(String key) throws EntityException;

	void putEntity(Entity entity) throws EntityException;

	void updateEntity(Entity entity) throws EntityException;

	boolean delete(String key) throws EntityException;

	boolean delete(String key, boolean includeSubEntities) throws EntityException;

	boolean delete(String... keys) throws EntityException;

	void clear();

	/**
	 * Removes the entities whose expiry time has passed.
	 * @return the number removed
	 */
	int removeOldEntity();

	Set<String> getKeySet() throws EntityException;

	int getNumberOfEntities() throws EntityException;

	boolean isEmpty();

	int getSize();

	/**
	 * @return the entities that expire within the period, in milliseconds, from now
	 */
	List<Entity> readAhead(int period);

	/**
	 * Hands every entity to the listener.
	 */
	void getEntities(EntityListener consumer) throws EntityException;

	Byte getOwnerId();

	void removeFromConfig(String config);

	int removeFromHost(String host) throws EntityException;

	void shutdown();
}
