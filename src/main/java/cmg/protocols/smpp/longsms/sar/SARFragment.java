/*
 * Holds one segment of a long message for SMPP segmentation: the payload bytes plus a reference
 * number, a segment total and a sequence number. Each of the three getters below turns its value
 * into a new TLV on every call. SARFragmentation creates these objects with sequence numbers
 * counting from 1. The constructor only stores its arguments, and the payload array is kept by
 * reference rather than copied.
 */
package cmg.protocols.smpp.longsms.sar;

import com.logica.smpp.pdu.ValueNotSetException;
import com.logica.smpp.pdu.tlv.TLV;
import com.logica.smpp.pdu.tlv.TLVByte;
import com.logica.smpp.pdu.tlv.TLVException;
import com.logica.smpp.pdu.tlv.TLVShort;
import com.logica.smpp.util.NotEnoughDataInByteBufferException;

public class SARFragment {
    
    byte[] data = null;
    short refNum;
    byte totalSegments;
    byte seqNum;

    /**
     * Counts above 127 arrive as negative bytes because Java's byte is signed, and they are passed
     * on unchanged.
     */
    public SARFragment(byte[] data, short refNum, byte totalSegments, byte seqNum) throws TLVException, ValueNotSetException, NotEnoughDataInByteBufferException {
    this.data = data;
    this.refNum = refNum;
    this.totalSegments = totalSegments;
    this.seqNum = seqNum;
    }

	public byte[] getData() {
		return data;
	}
	public short getRefNum() {
		return refNum;
	}
	public byte getTotalSegments() {
		return totalSegments;
	}
	public byte getSeqNum() {
		return seqNum;
	}
    public TLV getSarMsgRefNumTlv() throws TLVException, NotEnoughDataInByteBufferException, ValueNotSetException {
        // SAR message ref num TLV is of type short
        TLV refNumTLV = new TLVShort( (short) 0x020C, this.refNum);
        return refNumTLV;
	}
    public TLV getSarTotalSegmentsTlv() throws TLVException, NotEnoughDataInByteBufferException, ValueNotSetException {
        // SAR total segments TLV is of type byte
        TLV totalSegmentsTLV = new TLVByte( (short) 0x020E, this.totalSegments);
        return totalSegmentsTLV;
	}
    public TLV getSarSegmentSeqnumTlv() throws TLVException, NotEnoughDataInByteBufferException, ValueNotSetException {
        // SAR segment seqnum TLV is of type byte
        TLV seqNumTLV = new TLVByte( (short) 0x020F, this.seqNum);
        return seqNumTLV;
	}
}
