/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.msg;

import java.util.HashMap;
import java.util.Map;

/** An address (a number) with attributes such as "sms.TypeOfAddress". */
public class Address {
	private final String address;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public Address(String address) {
		this.address = address;
	}

	public void putAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public String toString() {
		return address;
	}
}
