package cmg.stdapp.routers.valuerouter;

import java.util.Set;

/**
 *         Implements a {@link Entity} object that is suited for the value
 *         router. Wrapper object which internally wraps a
 *         {@link cmg.stdapp.container.Entity} object.
 */
public class ValueRouterEntityImpl implements Entity {

	private final cmg.stdapp.container.Entity entity;

	/**
	 * Constructor
	 * 
	 * @param id
	 *            id of the new wrapped entity
	 * @param lifetime
	 *            lifetime of the new wrapped entity
	 */
	ValueRouterEntityImpl(String id, long lifetime) {
		entity = new cmg.stdapp.container.Entity(id, lifetime);
	}

	/**
	 * Constructor
	 * 
	 * @param entity
	 *            entity that should be wrapped
	 */
	public ValueRouterEntityImpl(cmg.stdapp.container.Entity entity) {
		this.entity = entity;
	}

	/**
	 * Null when the child is absent; otherwise a fresh wrapper is created on every call.
	 */
	public Entity getChild(String child) {
		cmg.stdapp.container.Entity e = entity.getChild(child);
		if (e == null) {
			return null;
		}
		return new ValueRouterEntityImpl(e);
	}

	public Set<String> getChildIds() {
		return entity.getChildIds();
	}

	public Entity[] getChildren() {
		cmg.stdapp.container.Entity[] es = entity.getChildren();
		ValueRouterEntityImpl[] rv = new ValueRouterEntityImpl[es.length];
		int i = 0;
		for (cmg.stdapp.container.Entity e : es) {
			rv[i++] = new ValueRouterEntityImpl(e);
		}
		return rv;
	}

	/**
	 * Each call wraps the map returned by the wrapped entity in a new data object.
	 */
	public DataObject getData() {
		return new ValueRouterDataObjectImpl(entity.getData());
	}

	/**
	 * Whole seconds, truncated toward zero: 1999 ms left gives 1, and an expired entity gives 0 or
	 * a negative count, e.g. -1500 ms gives -1.
	 */
	public long getRemainingLifetime() {
		long remaining = entity.getExpireTime() - System.currentTimeMillis();
		// exactly zero remaining milliseconds is bumped to one
		remaining = remaining == 0L ? 1L : remaining;
		return remaining / 1000L;
	}

	public String getKey() {
		return entity.getKey();

	}

	public String getParentKey() {
		return entity.getParentId();
	}

}
