/*
 * Models the concatenation information element, with tag 0x00 and a three-byte value laid out as
 * reference, total fragments and sequence number. Both constructors set the first-fragment-only
 * flag.
 */
package cmg.protocols.smpp.longsms.udh;

public class FragmentIE extends InformationElement{

	private byte sequenceNumber ;
	private byte referenceNumber;
	private byte totalFragments;
	private static final int FRAGMENT_TAG = 0x00;
	
    /**
     *@param data this is only the value part stripped off of tag and length
    */
    public FragmentIE(byte[] data){
    	super(FRAGMENT_TAG, data, true);
    	// The array must hold at least three bytes, or these reads throw
    	// ArrayIndexOutOfBoundsException.
    	referenceNumber = data[0];
    	totalFragments = data[1];
    	sequenceNumber = data[2];
    }
    
    public FragmentIE(byte referenceNumber, byte totalSegments, byte sequenceNumber){
    	super(FRAGMENT_TAG, new byte[]{referenceNumber, totalSegments, sequenceNumber}, true);
    	this.referenceNumber = referenceNumber;
    	this.totalFragments = totalSegments;
    	this.sequenceNumber = sequenceNumber;
    }
    
    
	
	public byte getSequenceNumber() {
		return sequenceNumber;
	}

	public byte getReferenceNumber() {
		return referenceNumber;
	}
	
	public byte getTotalFragments() {
		return totalFragments;
	}

}
