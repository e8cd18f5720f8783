package cmg.stdapp.container;

import cmg.runtime.engine.activity.ControllableActivity;
import cmg.util.expirywatcher.ExpiryListener;

/**
 * The container activity as other activities use it: a store of entities that expire after
 * the container's life time.
 */
public interface ContainerManager extends ControllableActivity {

	/**
	 * Where the entities are kept; NONE for no container.
	 */
	enum Type {
		NONE,
		MEMORY,
		PERSISTENT,
		REPLICATING
	}

	Type getType();

	/**
	 * @return a new entity that expires after the container's life time; it is stored by
	 *         putEntity
	 */
	Entity createEntity(String entityKey);

	Entity getEntity(String key) throws EntityException;

	void putEntity(Entity entity) throws EntityException;

	void updateEntity(Entity entity) throws EntityException;

	boolean delete(String key) throws EntityException;

	boolean delete(String... keys) throws EntityException;

	int getNumberOfEntities();

	int removeFromConfig(String config);

	int removeFromHost(String host) throws EntityException;

	/**
	 * The listener is told about each entity that expires.
	 */
	void addListener(ExpiryListener listener);

	void setExpiry(String id, long expiryTime);

	void setIdkeyParameterName(String newIdkeyName);

	long getLifeTime();
}
