package cmg.stdapp.container;

import cmg.component.jmx.Agent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a container implementation. All entities are saved in it.
 * 
 */
public class Container implements ContainerIntf, ContainerMBean {
	private final ConcurrentHashMap<String, Entity> table;
	private final Logger logger;
	private final String name;
	private final ContainerStatisticsHolder containerStatsHolder;

	public Container(String name, int size, Logger l, ContainerStatisticsHolder containerStatsHolder) {
		table = new ConcurrentHashMap<String, Entity>(size);
		logger = l;
		this.name = name;
		this.containerStatsHolder = containerStatsHolder;
		Agent.registerComponentMonitoring("Activities:type=Container,name=" + name, this);
	}

	/**
	 * Return entity with given id.
	 * 
	 * @return Entity.
	 */
	@Override
	public Entity getEntity(String key) {
		Entity en = table.get(key);
		if (en != null) {
			log("getEntity", en, logger);
		}
		return en;
	}

	/**
	 * This method will insert Entity in container.
	 * 
	 */
	@Override
	public void putEntity(Entity entity) throws EntityException {
		String parentId = entity.getParentId();
		// Null, empty and "*" parent ids mark a top-level entity. Any other parent must already be
		// in the container, or EntityException code 2 is thrown before anything is stored.
		if (parentId != null && !"".equals(parentId) && !"*".equals(parentId)) {
			addRelated(entity);
		}
		table.put(entity.getKey(), entity);
		// Children are stored recursively, so every descendant gets its own table entry under its
		// own key.
		for (Entity c : entity.getChildren()) {
			addSubEntity(c);
		}

		// increase update counters
		if (entity.getChildren().length > 0) {
			// Counters use only the direct child count: an entity with 3 children adds 4 to the
			// create and total counters and 1 to the parent counter.
			containerStatsHolder.incCreateCounter(((long) entity.getChildren().length) + 1L);
			containerStatsHolder.updateTotalNoOfEntities(true, ((long) entity.getChildren().length) + 1L);
			containerStatsHolder.updateTotalNoOfParentEntities(true, 1L);
		} else {
			containerStatsHolder.incCreateCounter(1L);
			containerStatsHolder.updateTotalNoOfEntities(true, 1L);
		}

		log("putEntity", entity, logger);
	}

	private void addRelated(Entity entity) throws EntityException {
		Entity parent = getEntity(entity.getParentId());
		if (parent == null) {
			throw new EntityException("Failed to add sub-entity. Parent '" + entity.getParentId() + "' does not exist.",
					2);
		} else {
			parent.addChild(entity);
		}
	}

	private void addSubEntity(Entity entity) {
		table.put(entity.getKey(), entity);
		Entity[] children = entity.getChildren();
		for (Entity c : children) {
			addSubEntity(c);
		}
		log("putSubEntity", entity, logger);

	}

	@Override
	public void updateEntity(Entity entity) throws EntityException {
		// Replaces the entry by key only. Parent links and entity totals are untouched, and only
		// the update counter moves.
		table.put(entity.getKey(), entity);
		log("updateEntity", entity, logger);

		// increase update counters
		containerStatsHolder.incUpdateCounter(1L);
	}

	/**
	 * This method will remove the Entity with given id. If Entity has sub-entities, these will be also removed.
	 */
	@Override
	public boolean delete(String key) {
		return delete(key, false);
	}

	/**
	 * This method will remove the Entity with given id.
	 */
	@Override
	public boolean delete(String key, boolean includeSubEntities) {
		boolean retVal = false;

		// Remove from table.
		Entity removed = table.remove(key);
		if (removed != null) {
			// if parent is defined, remove from it relation between parent and this entity.
			if (removed.getParentId() != null && !"*".equals(removed.getParentId())) {
				Entity parent = table.get(removed.getParentId());
				if (parent != null) {
					parent.removeChild(key);
				}
			}

			// The guard avoids building the log text unless FINER is enabled.
			if (logger.isLoggable(Level.FINER)) {
				log("delete", removed, logger);
			}
			// check if has subentities and if yes remove them also.
			Entity[] children = removed.getChildren();
			// Each child is removed by its own key. Removing a child that is already gone is not
			// logged.
			for (Entity child : children) {
				Entity removedChild = table.remove(child.getKey());

				if (logger.isLoggable(Level.FINER) && removedChild != null) {
					log("delete", removedChild, logger);
				}
				removeDescendants(child);
			}
			retVal = true;

			// increase remove counters
			if (removed.getChildren().length > 0) {
				// The counts mirror putEntity: a removed entity with 2 children subtracts 3 from
				// the totals and 1 from the parent count.
				containerStatsHolder.incRemoveCounter(((long) removed.getChildren().length) + 1L);
				containerStatsHolder.updateTotalNoOfEntities(false, ((long) removed.getChildren().length) + 1L);
				containerStatsHolder.updateTotalNoOfParentEntities(false, 1L);
			} else {
				containerStatsHolder.incRemoveCounter(1L);
				containerStatsHolder.updateTotalNoOfEntities(false, 1L);
			}

		}

		return retVal;
	}

	private void removeDescendants(Entity entity) {
		for (Entity c : entity.getChildren()) {
			Entity removedChild = table.remove(c.getKey());
			if (logger.isLoggable(Level.FINER) && removedChild != null) {
				log("delete", removedChild, logger);
			}
			removeDescendants(c);
		}
	}

	/**
	 * This method will remove Entities with given id. If Entity has sub-entities, these will also be removed.
	 */
	@Override
	public boolean delete(String... keys) throws EntityException {
		boolean retVal = false;

		for (String key : keys) {
			retVal = delete(key) ? true : retVal;
		}

		return retVal;
	}

	/**
	 * Will reset the table (remove all entities).
	 */
	@Override
	public void clear() {
		// Only the general counters are reset here.
		table.clear();

		// reset general counters
		containerStatsHolder.resetGeneralCounters();
	}

	/**
	 * Will remove Entities from container that has reached expire time.
	 * 
	 * @return Number of removed Entities.
	 */
	@Override
	public int removeOldEntity() {
		// The ConcurrentHashMap enumeration tolerates removals while it runs. Each expired entity
		// is removed and counted on its own, and its children are not removed with it.
		Enumeration<Entity> entities = table.elements();
		long currentTime = System.currentTimeMillis();
		Vector<Entity> out = new Vector<Entity>();

		while (entities.hasMoreElements()) {
			Entity entity = entities.nextElement();
			// An entity expires strictly after its expire time. An entity whose expire time equals
			// the current time is kept.
			if (currentTime > entity.getExpireTime()) {
				if (logger != null && logger.isLoggable(Level.FINER)) {
					logger.finer("An entity with key " + entity.getKey().toString()
							+ " has been removed from container since expired time has been reached.");
				}
				out.add(table.remove(entity.getKey()));

				// increase remove counters
				containerStatsHolder.incRemoveCounter(1L);
				containerStatsHolder.updateTotalNoOfEntities(false, 1L);
				if (entity.getParentId() != null && "*".equals(entity.getParentId())) {
					containerStatsHolder.updateTotalNoOfParentEntities(false, 1L);
				}
			}
		}

		return out.size();
	}

	/**
	 * Will return Set of all id (keys) in this container.
	 * 
	 * @return Set of all id's.
	 */
	@Override
	public Set<String> getKeySet() {
		return table.keySet();
	}

	@Override
	public int getNumberOfEntities() {
		return table.size();
	}

	/**
	 * This method will check if container has an Entity with given key.
	 * 
	 * @param key
	 * @return True if container contains Entity with given key.
	 */
	@Override
	public boolean containsKey(Object key) {
		return table.containsKey(key);
	}

	public boolean containsEntity(Entity entity) {
		return table.containsValue(entity);
	}

	@Override
	public boolean isEmpty() {
		return table.isEmpty();
	}

	@Override
	public int getSize() {
		return table.size();
	}

	/**
	 * This method will log the operation performed on the entity
	 * 
	 * @param operation
	 *            Case sensitive string representing operation
	 * @param en
	 *            entity currently affected
	 * @param logger
	 *            logger to write to
	 */
	private void log(String operation, Entity en, Logger logger) {
		if (logger != null && logger.isLoggable(Level.FINER)) {
			StringBuilder buf = new StringBuilder();

			buf.append("Container operation: ").append(operation).append("\n");
			buf.append("Entity: ");

			Set<Map.Entry<String, Object>> s = en.getData().getParameterContainer().entrySet();
			for (Map.Entry<String, Object> e : s) {
				buf.append('\n').append(e.getKey()).append('=');
				// Long values under keys ending in "-Time" are shown as millisecond timestamps. A
				// new formatter is made per value because SimpleDateFormat is not thread-safe.
				if (e.getKey().endsWith("-Time") && e.getValue() != null && e.getValue() instanceof Long) {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					buf.append(f.format(new Date((Long) e.getValue())));
				} else {
					buf.append(e.getValue());
				}
			}
			logger.finer(buf.toString());
		}
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();

		Iterator iterator = table.keySet().iterator();

		// display elements
		while (iterator.hasNext()) {
			Object key = iterator.next();
			buf.append(key.toString()).append("\n");
			buf.append(table.get(key).toString());
		}

		return buf.toString();
	}

	@Override
	public List<Entity> readAhead(int period) {
		List<Entity> expiryCandidates = new LinkedList<Entity>();

		for (Entity entity : table.values()) {
			// Selects entities that expire within the next period milliseconds, including those
			// already expired, without removing them. With period 5000, anything expiring before
			// now + 5000 ms is returned.
			if (entity.getExpireTime() < System.currentTimeMillis() + period) {
				expiryCandidates.add(entity);
			}
		}

		return expiryCandidates;
	}

	@Override
	public void getEntities(EntityListener consumer) throws EntityException {
		Enumeration<Entity> e = table.elements();
		while (e.hasMoreElements())
			consumer.consume(e.nextElement());
	}

	@Override
	public Byte getOwnerId() {
		// This container always reports owner id 0.
		return 0;
	}

	@Override
	public void removeFromConfig(String config) {

	}

	@Override
	public int removeFromHost(String host) {

		int removedEntities = 0;
		if (host != null) {
			// Iterates over an array copy of the entries, so removals do not affect the loop.
			for (Map.Entry<String, Entity> s : (Map.Entry<String, Entity>[]) table.entrySet().toArray(new Map.Entry[0])) {
				Entity e = s.getValue();
				if (host.equals(e.getOriginHost())) {
					table.remove(e.getKey());
					removedEntities++;

					containerStatsHolder.incRemoveCounter(1L);
					containerStatsHolder.updateTotalNoOfEntities(false, 1L);
					if (e.getParentId() != null && "*".equals(e.getParentId())) {
						containerStatsHolder.updateTotalNoOfParentEntities(false, 1L);
					}

				}
			}
		}

		return removedEntities;

	}

	@Override
	public Object[] getKeysAsArray() {
		return table.keySet().toArray(new String[0]);
	}

	@Override
	public void shutdown() {
		Agent.unregisterComponentMonitoring("Activities:type=Container,name=" + name);
	}
}
