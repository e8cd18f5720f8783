/*
 * Represents one tag-length-value element of a user data header, keeping the tag and the bare
 * value and rebuilding the wire form on request.
 */
package cmg.protocols.smpp.longsms.udh;

public class InformationElement {

	private int tag;
	private byte[] value;
	
	private boolean occurOnlyInFirstFragment=false;
	
	public static final int FRAGMENT_IDENTIFIER = 0x00;
	public static final int PORTS_IDENTIFIER = 0x05;
	
	public InformationElement(int tag, byte[] value){
		this(tag, value, false);
	}
	
	//value is only the content without the length and identifier
	public InformationElement(int tag, byte[] value, boolean occurOnlyInFirstFragment){
		this.tag = tag;
		this.value = value;
		setOccurOnlyInFirstFragment(occurOnlyInFirstFragment);
	}
	
	public int getTag() {
		return tag;
	}

	public byte[] getValue() {
		return value;
	}
	
	public void setOccurOnlyInFirstFragment(boolean occurOnlyInFirstFragment) {
		this.occurOnlyInFirstFragment = occurOnlyInFirstFragment;
	}

	public boolean isOccurOnlyInFirstFragment() {
		return occurOnlyInFirstFragment;
	}

	/**
	 * Produces the tag byte, then the length byte, then the value. For example, tag 0x05 with a
	 * 4-byte value gives 6 bytes starting 05 04. Both header bytes keep only the low 8 bits, so
	 * lengths above 255 wrap.
	 */
	public byte[] getBytes(){
		byte[] bytes = new byte[value.length+2];
		bytes[0] = (byte) tag; // tag
		bytes[1] = (byte) value.length;  // length of value
		System.arraycopy(value, 0, bytes, 2, value.length);
		return bytes;
	}
}
