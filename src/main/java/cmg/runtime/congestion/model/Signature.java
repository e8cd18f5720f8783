package cmg.runtime.congestion.model;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * A request signature of a controlled activity, with the percentage of its requests that a
 * congestion level blocks.
 */
public class Signature implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected String identifier;
	protected BigInteger blockingRate;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String value) {
		this.identifier = value;
	}

	public BigInteger getBlockingRate() {
		return blockingRate;
	}

	public void setBlockingRate(BigInteger value) {
		this.blockingRate = value;
	}
}
