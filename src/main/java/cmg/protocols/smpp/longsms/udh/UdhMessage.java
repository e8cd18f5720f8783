/*
 * Parses a message that starts with a user data header, whose first byte gives the header length.
 * The header (that byte included) and the remaining payload are split into separate arrays. The
 * septet padding after the header is computed, and the header is walked into information elements.
 * Callers can then look up the concatenation element or get the header with that element removed.
 */
package cmg.protocols.smpp.longsms.udh;

import cmg.protocols.smpp.exception.MalformedUdhHeaderException;

import com.ericsson.cm.common.util.ByteArrayToStringConverter;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UdhMessage {

	private byte[] udhHeader;
    private Vector<InformationElement> informationElements;
    private byte[] data ;
    private int paddingBits;
    private Logger myMessageProcessingLogger;
    
	public UdhMessage(byte[] message, Logger myMessageProcessingLogger) throws MalformedUdhHeaderException
	{
		
		//first get the udh length
		this.myMessageProcessingLogger = myMessageProcessingLogger;
		// Masking reads the length as 0..255. For example, a first byte of 5 in a 10-byte message
		// gives a 6-byte header and 4 data bytes. An empty array throws
		// ArrayIndexOutOfBoundsException here.
		int length = message[0] & 0xFF;
		if(message.length < length+1){
			throw new MalformedUdhHeaderException("IE does not have sufficient data for require length at index: "+0 );	
		}
			
		 udhHeader = new byte[length+1];
		 System.arraycopy(message, 0, udhHeader, 0, length+1);
		 
		 data = new byte[message.length - udhHeader.length];
		 System.arraycopy(message, udhHeader.length, data, 0, (message.length - udhHeader.length));
		 
		 paddingBits = getPaddingBits(udhHeader.length);
		 // getIEs reads the udhHeader field, so it must run after the header copy above.
		 informationElements = getIEs();
	}
	

	public byte[] getUdhHeader() {
		return udhHeader;
	}

	public Vector<InformationElement> getInformationElements() {
		return informationElements;
	}

	public byte[] getData() {
		return data;
	}
	
	public int getPaddingBits() {
		return paddingBits;
	}


	private Vector<InformationElement> getIEs() throws MalformedUdhHeaderException {
		
		Vector<InformationElement> listOfIEs = new Vector<InformationElement>();
		
		int i=1; //0 index is length of udh header
		// Each step needs a tag byte and a length byte, then that many value bytes. For example,
		// header 05 00 03 r t s reads tag 0 and length 3, checks 6 >= 3+1+2, and moves i to 6,
		// which ends the loop.
		while(i<udhHeader.length){
			
			if(udhHeader.length-i<2)
				throw new MalformedUdhHeaderException("IE only as tag value. Length and data are not defined at index:"+i);
			
			int tag = udhHeader[i] & 0xff;
			int length =udhHeader[i+1] & 0xff;
			if(udhHeader.length < length+i+2){
				throw new MalformedUdhHeaderException("IE does not have sufficient data for require length at index:"+i);	
			}
			byte[] data = new byte[length];
			System.arraycopy(udhHeader, i+2, data, 0, length);
	
			i += length+2;
			
			InformationElement infoElem = new InformationElement(tag, data);
			listOfIEs.add(infoElem);
			myMessageProcessingLogger.log(Level.FINER,"Added IE("+i+"): "+ByteArrayToStringConverter.getStringInHexFromBytes(infoElem.getBytes()));			
		
		}
		
		return listOfIEs;
	}

	
	/**
	 * Returns a new FragmentIE built from the first tag-0 element, or null if there is none. A
	 * value shorter than three bytes makes FragmentIE's constructor throw.
	 */
	public FragmentIE findFragmentInfo(){
		
		for(InformationElement ie: informationElements){
			if(ie.getTag()==InformationElement.FRAGMENT_IDENTIFIER)
				return new FragmentIE(ie.getValue());
		}
		
		return null;
	}
	
	/**
	 * Gives the bits needed to reach the next septet boundary. For example, a 5-byte header is 40
	 * bits, 40%7=5, so 2 padding bits; a 7-byte header gives 0.
	 */
	private int getPaddingBits(int udhHeaderLength) {
		int paddingbits = (udhHeaderLength*8)%7;
		if(paddingbits!=0) 
			paddingbits = 7-paddingbits;
		return paddingbits;
	}

	/**
	 * returns the udh header without fragmentation indicator
	 */
	public byte[] getUdhHeaderWithoutFragmentIE() {
		FragmentIE fragmentIE = findFragmentInfo();
		if(fragmentIE==null) return udhHeader;
		// A 6-byte header is only the length byte plus the 5-byte fragment element, so nothing
		// would remain.
		if(udhHeader.length==6) return null;
		byte[] newUdhHeader = new byte[udhHeader.length-5];
		//first adjust the length
		newUdhHeader[0] = (byte) (udhHeader[0]-5);
		
		//now add the individual udh's
		int offset = 1;
		for(int i=0;i<informationElements.size();i++){
			if(informationElements.get(i).getTag()!=InformationElement.FRAGMENT_IDENTIFIER){
				byte[] ieBytes = informationElements.get(i).getBytes();
				System.arraycopy(ieBytes, 0, newUdhHeader, offset, ieBytes.length);
				offset += ieBytes.length;
			}
		}
		
		myMessageProcessingLogger.log(Level.FINER, "UDH header without fragment IE: "+ByteArrayToStringConverter.getStringInHexFromBytes(newUdhHeader));

		
		return newUdhHeader;
		
	}

}
