/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.msg;

/** A message whose body is text. */
public class TextMessage extends Message {
	private String text;

	public TextMessage(Address destination, String text) {
		super(destination);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public Object getBody() {
		return text;
	}
}
