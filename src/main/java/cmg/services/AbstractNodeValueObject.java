package cmg.services;

import java.io.Serializable;

/**
 * Serializable summary of a node (host, identifier and name) that the registry hands to clients.
 */
public abstract class AbstractNodeValueObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String host;
	private String identifier;
	private String name;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
