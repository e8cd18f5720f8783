package cmg.runtime.engine.processing;

/**
 * The outcomes of a request that the request counters count; the type string ends the
 * counter's name.
 */
public enum RequestTypes {
	REQUEST(0, "request"),
	SUCCESS(1, "success"),
	FAILED(2, "failed"),
	TIMEOUT(3, "timeout"),
	DISCARDED(4, "discarded"),
	REJECTED(5, "rejected");

	private final int id;
	private final String type;

	private RequestTypes(int id, String type) {
		this.id = id;
		this.type = type;
	}

	public Integer getId() {
		return id;
	}

	public String getType() {
		return type;
	}
}
