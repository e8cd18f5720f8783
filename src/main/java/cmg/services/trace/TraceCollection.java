/*
 * The constructor sets every field once, and the getters return the fields unchanged. The value
 * can be serialized as a whole and passed between processes.
 */
package cmg.services.trace;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;

import java.io.Serializable;

/**
 * A trace collection of the tracer's database: the traces that one filter stored for one
 * configuration.
 */
public class TraceCollection implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds only while the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;
	private final int configId;
	private final ConfigRevId configRevId;
	private final String filterName;
	private final long creationTime;

	public TraceCollection(int id, String name, int configId, ConfigRevId configRevId, String filterName,
			long creationTime) {
		this.id = id;
		this.name = name;
		this.configId = configId;
		this.configRevId = configRevId;
		this.filterName = filterName;
		this.creationTime = creationTime;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getConfigId() {
		return configId;
	}

	public ConfigRevId getConfigRevId() {
		return configRevId;
	}

	public String getFilterName() {
		return filterName;
	}

	public long getCreationTime() {
		return creationTime;
	}

	/**
	 * Returns only the name, so anything that prints the object shows just the collection name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
