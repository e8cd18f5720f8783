/*
 * Holds the meta data of one request signature; every field is final and set only in a
 * constructor.
 */
package cmg.runtime.engine.processing;

/**
 * Plain holder of the meta data of a request signature.
 */
public class BasicRequestSignature implements SignatureMetaData {

	private final String name;
	private final String description;
	private final int blockingRatio;
	private final Integer identifier;
	private final String counterName;

	public BasicRequestSignature(String name, String description, int blockingRatio, Integer identifier,
			String counterName) {
		this.name = name;
		this.description = description;
		this.blockingRatio = blockingRatio;
		this.identifier = identifier;
		this.counterName = counterName;
	}

	/**
	 * A signature made this way has a blocking ratio of 0.
	 */
	public BasicRequestSignature(String name, String description, Integer identifier, String counterName) {
		this(name, description, 0, identifier, counterName);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getBlockingRatio() {
		return blockingRatio;
	}

	public Integer getIdentifier() {
		return identifier;
	}

	public String getCounterName() {
		return counterName;
	}

	@Override
	public String toString() {
		// Prints the name and the identifier, e.g. Request(5); a null identifier prints as null.
		return name + "(" + identifier + ")";
	}
}
