/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.msg;

/** A message whose body is bytes. */
public class BinaryMessage extends Message {
	private final byte[] data;

	public BinaryMessage(Address destination, byte[] data) {
		super(destination);
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public Object getBody() {
		return data;
	}
}
