package cmg.protocols.smpp.longsms.sar;

import cmg.protocols.smpp.gsm.GSMCompressorUnpacker;

import com.ericsson.cm.common.util.ByteArrayToStringConverter;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Splits a message into SAR segments. Segment order and count travel in TLVs, so the payload
 * itself carries no header.
 */
public class SARFragmentation {

	public byte[] message;
	public int reference;
    private Logger myMessageProcessingLogger;
	public int fragmentSize = 140;
    public boolean sevenBitEncoding = false;
	
	public SARFragmentation(byte[] message, int ref, int fragmentSize, boolean sevenBitEncoding, Logger myMessageProcessingLogger){
		this.message= message;
		this.reference = ref;
		this.myMessageProcessingLogger= myMessageProcessingLogger;
		this.fragmentSize = fragmentSize;
        this.sevenBitEncoding = sevenBitEncoding;
	}
	
	/***
	 * This will fragment message longer than fragmentSize in concatenated form
	 * and return a vector with fragments
	 */
	public Vector<SARFragment> getSARFragments() throws Exception{
        
		Vector<SARFragment> sarFragments= new Vector<SARFragment>();

        int msgBodyLength = fragmentSize; // maximum length of message to send in one shot
        // With seven-bit packing, fragmentSize octets hold fragmentSize*8/7 septets, e.g. 140
        // octets give 160 characters. fragmentSize must be at least 1, or the division below
        // throws.
        if(sevenBitEncoding) msgBodyLength = (fragmentSize*8)/7;
        
        // Ceiling division, e.g. 300 bytes at 160 per segment gives 2. An empty message gives 0,
        // and an empty vector is returned.
        int totalFragments = (message.length/msgBodyLength) + ((message.length % msgBodyLength) == 0 ? 0 : 1);
        myMessageProcessingLogger.log(Level.FINER, "Total number of SAR fragments = "+totalFragments);
        // Exceptions on this path propagate to the caller instead of being caught below.
        if(totalFragments == 1){ // message does not need fragmentation, wrap it in a single SARFragment object
            if(sevenBitEncoding){ // 7-bit compress data
                message = GSMCompressorUnpacker.compressUDH(message, 0, myMessageProcessingLogger);
            }
            sarFragments.add(new SARFragment(message, (short) reference, (byte) 1, (byte)1));
            return sarFragments;
        }
        
		int offset = 0;
		try{
			for(int i = 0; i < totalFragments; i++){
                
                // get the length of the message to be fragmented
				offset += msgBodyLength;
				int fragMsgBodyLength = msgBodyLength;
				if( offset > this.message.length){
					fragMsgBodyLength = message.length - i*(msgBodyLength);
				} 
                
                // copy the partial message from original message to fragment
				byte[] msgBody = new byte[fragMsgBodyLength]; 
				System.arraycopy(message, (i*(msgBodyLength)), msgBody,0, fragMsgBodyLength);
                
				myMessageProcessingLogger.log(Level.FINER, "message to be added in SAR fragment is:"+ByteArrayToStringConverter.getStringInHexFromBytes(msgBody));
                if(sevenBitEncoding){ // 7-bit compress data
    				byte[] compressedBytes = GSMCompressorUnpacker.compressUDH(msgBody, 0, myMessageProcessingLogger); 
    				// The casts keep only 8 bits of the count and sequence number and 16 bits of
    				// the reference.
    				sarFragments.add(new SARFragment(compressedBytes, (short)reference, (byte)totalFragments, (byte)(i+1)));
    				myMessageProcessingLogger.log(Level.FINER, "New message is:"+ByteArrayToStringConverter.getStringInHexFromBytes(compressedBytes));
                }else{
                    sarFragments.add(new SARFragment(msgBody, (short)reference, (byte)totalFragments, (byte)(i+1)));
                }
			}
		}catch(Exception e){
			this.myMessageProcessingLogger.log(Level.SEVERE, "Problem in making SAR fragments.",e);
			return null;
		}
		
		return sarFragments;
	}
}
