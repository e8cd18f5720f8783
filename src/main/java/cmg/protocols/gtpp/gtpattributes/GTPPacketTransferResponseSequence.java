/*
 * Parses the sequence numbers in a packet transfer response from received bytes into a list of
 * ints, which getSeqNumbersResponded returns. The byte count comes from the dependent attribute
 * when one is set. The list stays null until doPopulateValue runs.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents the GTPP Packet Transfer Response Sequence attribute
 * 
 * 
 */
public class GTPPacketTransferResponseSequence extends GTPBaseAttribute {

	/**
	 * Name of this attribute
	 */
	public static final String ATTRIBUTE_NAME = "GTPPacketTransferResponseSequence";

	/** sequence numbers parsed from the incoming byte array */
	LinkedList<Integer>seqNumResponded;


	public GTPPacketTransferResponseSequence()
	{
		super(ATTRIBUTE_NAME, 0);
	}

	public List<Integer> getSeqNumbersResponded()
	{
		return seqNumResponded;
	}

	protected int doPopulateValue(byte[] input)
	{
		// The dependent attribute's int value overrides the zero size given in the constructor, so
		// setDependentAttribute must run first for any bytes to be read.
		if(dependentAttribute != null)
			maxlength = dependentAttribute.getIntValue();

		int length = getMaxLength();
		if(input == null || length < 0 || length > input.length)
			throw new IllegalArgumentException(ATTRIBUTE_NAME + " length " + length + " does not fit the received data");

		value = new byte[length];
		GTPUtil.moveBytestoArray(input, value, 0, 0, value.length);
		seqNumResponded = new LinkedList<Integer>();
		for(int i =0; i + 1 < value.length; i++, i++)
		{
			// Each pair of bytes forms one big-endian number: 0x01 0x02 0x00 0x05 yields 258 and
			// 5. An odd trailing byte is skipped by the loop bound.
			seqNumResponded.add((value[i] & 0xFF) << 8 | (value[i+1] & 0xFF));
		}
		return getMaxLength();
	}
	
	public void validate() throws GTPValidationException 
	{
		return;
	}

	public void setDependentAttribute( GTPAttribute attribute) 
	{
		this.dependentAttribute = attribute;

	}

}
