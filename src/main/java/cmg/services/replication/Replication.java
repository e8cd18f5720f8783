package cmg.services.replication;

/**
 * One store of a database replication: the replication's name and owner, the store, its host,
 * and whether the store is the local one.
 */
public class Replication {

	private final String name;
	private final String owner;
	private final String store;
	private final String host;
	private final int local;

	public Replication(String name, String owner, String store, String host, int local) {
		this.name = name;
		this.owner = owner;
		this.store = store;
		this.host = host;
		this.local = local;
	}

	public String getName() {
		return name;
	}

	public String getOwner() {
		return owner;
	}

	public String getStore() {
		return store;
	}

	public String getHost() {
		return host;
	}

	/**
	 * @return true when the store's local flag is 1
	 */
	public boolean isLocal() {
		return local == 1;
	}

	@Override
	public String toString() {
		return name;
	}
}
