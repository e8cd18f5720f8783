package cmg.protocols.smpp.longsms.udh;

import cmg.protocols.smpp.gsm.GSMCompressorUnpacker;

import com.ericsson.cm.common.util.ByteArrayToStringConverter;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds concatenated SMS fragments whose UDH is the original IEs plus a concatenation IE, with
 * the payload optionally seven-bit packed after the header.
 */
public class UDHFragmentation {

	private byte[] message;
	private int fragmentSize = 140;
	private int reference;
	private Logger myMessageProcessingLogger;
	private boolean udhIndicator;
	private boolean sevenBitPacking = true;
	
	public UDHFragmentation(byte[] msg, int ref, int fragmentSize, boolean sevenBitPacking, boolean udhIndicator, Logger myMessageProcessingLogger){
		this.message = msg;
		this.reference = ref;
		this.fragmentSize= fragmentSize;
		this.udhIndicator = udhIndicator;
		this.myMessageProcessingLogger = myMessageProcessingLogger;
		this.sevenBitPacking=sevenBitPacking;
	}
	
	/**
	 * Splits the message into fragments of at most fragmentSize bytes, each carrying
	 * the existing UDH (if any) plus a concatenation information element.
	 */
	public Vector<byte[]> fragment() throws Exception {
		Vector<byte[]> finalMsg = new Vector<byte[]>();
		int existingUdhHeaderlength=0;
		
		if(udhIndicator)
			existingUdhHeaderlength = getIntFromByte(message[0])+1;
		
		// First pass: checks whether the message fits in one fragment without adding a
		// concatenation IE.
		int available = fragmentSize - existingUdhHeaderlength;
		int paddingbits = 0;
		int messagebytes= available;
		//in case of 7 bit encoding
		if(sevenBitPacking){
			// Padding aligns the first septet after the header.
			paddingbits = getPaddingBits(existingUdhHeaderlength);
			messagebytes = (available*8)/7;
		}
		myMessageProcessingLogger.log(Level.FINER,"Seven bit packing is :"+sevenBitPacking+", padding bits:"+paddingbits+", messageBytes:"+messagebytes);
		
		int numberOfFrags = ((message.length-existingUdhHeaderlength)/messagebytes)+(((message.length-existingUdhHeaderlength)%messagebytes)!=0?1:0);
		if(numberOfFrags==1 ){	//no need for fragmentation	
			return getNonFragmentedMessage(finalMsg, existingUdhHeaderlength, paddingbits);
		}
		
		myMessageProcessingLogger.log(Level.FINER,"Number of fragments in udh fragment is :"+numberOfFrags);

		
		//else we need to have fragmentation
		
		//each fragment will have existing header+fragmentIe+fragment
		//add the udh header
		//message can also be 7bit packed
		if(udhIndicator)
			existingUdhHeaderlength--;
		
		// Placeholder used only for its encoded length of 5 bytes.
		FragmentIE fragmentIE = new FragmentIE(new byte[]{(byte) 0x00,(byte) 0x00,(byte) 0x00});
		
		// E.g. fragmentSize 140 with no UDH: 140-0-5-1 = 134 octets. Seven-bit gives 134*8/7 = 153
		// septets, with padding taken from the 6-byte header.
		available = (fragmentSize-existingUdhHeaderlength - fragmentIE.getBytes().length-1);
		paddingbits = 0;
		int messageBytes= available;
		if(sevenBitPacking){
			int udhHeaderLength = existingUdhHeaderlength + fragmentIE.getBytes().length+1; //now preparing a fragmented message, so we need to consider the fragment IE as well here
			paddingbits = getPaddingBits(udhHeaderLength);
			messageBytes = (available*8)/7;
		}
		myMessageProcessingLogger.log(Level.FINER,"(2)Seven bit packing is :"+sevenBitPacking+", padding bits:"+paddingbits+", messageBytes:"+messageBytes);
		numberOfFrags = ((message.length-existingUdhHeaderlength-(udhIndicator?1:0))/messageBytes)+(((message.length-existingUdhHeaderlength-(udhIndicator?1:0))%messageBytes)!=0?1:0);
				
		for(int i=0;i<numberOfFrags;i++){
			// Skips the original header and, with a UDH, its length byte.
			int startLocationInMessage =existingUdhHeaderlength+(i*messageBytes); 
			if(udhIndicator)
				startLocationInMessage++;
			
			// Last fragment: payload shrinks, and the reserved space becomes the packed size of
			// the remaining septets.
			if((startLocationInMessage+messageBytes)> message.length){ //last, shorter fragment
				messageBytes = message.length-startLocationInMessage;
				available= messageBytes;
				if(sevenBitPacking)
					available = getAvailableBytesForMessage(paddingbits, available);
			}
			
			// Payload + 5-byte concatenation IE + original IEs + one UDHL byte.
			byte[] fragment = new byte[available+fragmentIE.getBytes().length+existingUdhHeaderlength+1];
			
			//copy udh header
			int offset = 1; //we always need one byte to indicate udh length
			if(udhIndicator){
				offset = setExistingUdhHeader(existingUdhHeaderlength+1, fragment);
			}
			byte[] fragmentInfo = getFragmentaionUdhBytes(numberOfFrags, i, fragment, offset);

			myMessageProcessingLogger.log(Level.FINER,"Fragmented message: "+ByteArrayToStringConverter.getStringInHexFromBytes(fragmentInfo));
			
			
			offset+=fragmentInfo.length;
			//add udh length at position 0
			fragment[0] = (byte) (offset-1);
			getCompressedMessage(finalMsg, paddingbits, messageBytes,
					startLocationInMessage, fragment, offset);

			
		}
		
		return finalMsg;		
	}

	/**
	 * Sequence numbers are 1-based. The reference and count are cut to 8 bits.
	 */
	private byte[] getFragmentaionUdhBytes(int numberOfFragments, int sequenceNumber, byte[] fragment, int offset) {
		//add fragment IE
		//add reference information
		FragmentIE fragmentIE1 = new FragmentIE((byte)reference, (byte)numberOfFragments, (byte)(sequenceNumber+1));
		byte[] fragmentInfo = fragmentIE1.getBytes();
		System.arraycopy(fragmentInfo, 0, fragment, offset, fragmentInfo.length);
		return fragmentInfo;
	}

	/**
	 * Packed output must fit the space reserved in fragment after offset, or arraycopy throws.
	 */
	private void getCompressedMessage(Vector<byte[]> finalMsg,
			int paddingbits, int messageBytes, int startLocationInMessage,
			byte[] fragment, int offset) throws Exception {
		byte[] fragmentedMessage = new byte[messageBytes];
			System.arraycopy(message, startLocationInMessage, fragmentedMessage, 0, messageBytes);
			if(sevenBitPacking)
				fragmentedMessage = GSMCompressorUnpacker.compressUDH(fragmentedMessage, paddingbits, myMessageProcessingLogger);
		System.arraycopy(fragmentedMessage, 0, fragment, offset, fragmentedMessage.length);
		finalMsg.add(fragment);		
	}

	/**
	 * Keeps the original header unchanged and adds no concatenation IE.
	 */
	private Vector<byte[]> getNonFragmentedMessage(Vector<byte[]> finalMsg,
			int existingUdhlength, int paddingbits) throws Exception {
		//only 1 fragment no need to add frag ie
		int messagebytes = message.length-existingUdhlength;
		int available = messagebytes;
		if(sevenBitPacking)			
			available = getAvailableBytesForMessage(paddingbits, available);
		byte[] fragment = new byte[available+existingUdhlength];
		
		//then we copy only the udh in there
		int offset = 0;
		if(udhIndicator){
			offset = setExistingUdhHeader(existingUdhlength, fragment);
		}
		
		getCompressedMessage(finalMsg, paddingbits, messagebytes,
				existingUdhlength, fragment, offset);
		return finalMsg;
	}

	/**
	 * Copies the first existingUdhlength bytes including the UDHL byte, then rewrites byte 0 to
	 * the copied length minus one. Returns the offset where the next data goes.
	 */
	private int setExistingUdhHeader(int existingUdhlength, byte[] fragment) {
		System.arraycopy(message, 0, fragment, 0, existingUdhlength);
		fragment[0] = (byte) (existingUdhlength-1); //tell the length of udh
		int offset = existingUdhlength;
		return offset;
	}

	/**
	 * this is where we calculate how many bytes will the message take after packing is done
	 * we pack seven bit it has a remainder so we add one byte
	 */
	private int getAvailableBytesForMessage(int paddingbits, int available) {
		// Ceiling of bits over 8, e.g. 10 septets with 1 padding bit give 71 bits, so 9 octets.
		return ((available*7 + paddingbits)/ 8) + ((((available*7 + paddingbits) % 8) != 0)? 1: 0);
	}

	/**
	 * return 7 bit padding bits after the length of the udhHeader byte is given
	 * @param udhHeaderLength length of udh Header
	 *
	 */
	private int getPaddingBits(int udhHeaderLength) {
		// E.g. a 6-byte header: 48%7 = 6, so 7-6 = 1 padding bit. A header length of 0 gives 0.
		int paddingbits = (udhHeaderLength*8)%7;
		if(paddingbits!=0) 
			paddingbits = 7-paddingbits;
		return paddingbits;
	}

	private int getIntFromByte(byte b){
		if(b<0){
			return b+256;
		}else
			return b;
	}
	

}
