package cmg.stdapp.container;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An entry of a container: its key, when it expires, its data and its place in a family of
 * entities. The parent id of an entity with sub-entities is "*"; a sub-entity has its parent's
 * key; a lone entity has none.
 */
public class Entity {

	/** The parent id that marks an entity with sub-entities */
	private static final String PARENT = "*";

	private final String key;
	private long expireTime;
	private long preExpireTime;
	private String parentId;
	private String originHost;
	private MapEvent data;
	private final Map<String, Entity> children = new LinkedHashMap<String, Entity>();

	public Entity(String key, long expireTime) {
		this.key = key;
		this.expireTime = expireTime;
		this.preExpireTime = expireTime;
	}

	public String getKey() {
		return key;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * @return the time at which the entity's pre-expiry action is due
	 */
	public long getPreExpireTime() {
		return preExpireTime;
	}

	/**
	 * @param preExpiryTime how long before its expiry the entity's pre-expiry action is due, in
	 *            milliseconds; 0 for none, which puts it at the expiry time
	 */
	public void setPreExpireTime(int preExpiryTime) {
		this.preExpireTime = expireTime - preExpiryTime;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentKey(String parentId) {
		this.parentId = parentId;
	}

	public String getOriginHost() {
		return originHost;
	}

	public void setOriginHost(String originHost) {
		this.originHost = originHost;
	}

	public MapEvent getData() {
		return data;
	}

	public void setData(MapEvent data) {
		this.data = data;
	}

	/**
	 * Makes the entity a sub-entity of this one, which becomes a parent.
	 */
	public synchronized void addChild(Entity child) {
		child.parentId = key;
		if (parentId == null || "".equals(parentId)) {
			parentId = PARENT;
		}
		children.put(child.getKey(), child);
	}

	public synchronized Entity getChild(String childKey) {
		return children.get(childKey);
	}

	public synchronized void removeChild(String childKey) {
		children.remove(childKey);
	}

	public synchronized Entity[] getChildren() {
		return children.values().toArray(new Entity[children.size()]);
	}

	public synchronized Set<String> getChildIds() {
		return new LinkedHashSet<String>(children.keySet());
	}

	@Override
	public String toString() {
		return key + " expires " + expireTime + (parentId != null ? " parent " + parentId : "") + ": " + data
				+ "\n";
	}
}
