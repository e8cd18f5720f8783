package cmg.stdapp.routers.valuerouter;

import java.util.Set;

/**
 * An entity of a container as code compiled at run time reads it.
 */
public interface Entity {

	public Entity getChild(String child);

	public Set<String> getChildIds();

	public Entity[] getChildren();

	public DataObject getData();

	/**
	 * @return the seconds left before the entity expires
	 */
	public long getRemainingLifetime();

	public String getKey();

	public String getParentKey();
}
