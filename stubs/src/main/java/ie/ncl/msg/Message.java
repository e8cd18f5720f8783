/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.msg;

import java.util.HashMap;
import java.util.Map;

/** A message from a source to a destination, with a body and named attributes. */
public abstract class Message {
	private Address source;
	private final Address destination;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	protected Message(Address destination) {
		this.destination = destination;
	}

	public Address getSource() {
		return source;
	}

	public void setSource(Address source) {
		this.source = source;
	}

	public Address getDestination() {
		return destination;
	}

	public void putAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	/** The text of a text message, the bytes of a binary one. */
	public abstract Object getBody();
}
