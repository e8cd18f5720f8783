/*
 * Collects the fixed numbers the GTP message code works with: the byte width of each header field
 * and information element (the _Length names), fixed type or content bytes (_Value), header
 * message type codes, cause codes with their description texts, and value ranges. Several
 * constants are sums or copies of others, so changing one field width means checking the totals
 * built on it. GTPRequestRepository keys its request table by the message type codes here. Type is
 * a small enum whose toString returns a display name instead of the constant name.
 */
package cmg.protocols.gtp;

public class GTPConstants {
	
	
	public static final int GTPNodeAliveNodeAddressIE_Length = 1;
	public static final int GTPEchoRecoveryIE_Length = 1;
	public static final int GTPPacketTransferCommand_Length = 1;
	/**
	 * Value kinds. toString returns myName, so Int prints as "int" while the other three print
	 * their own names.
	 */
	public static enum Type {
		String("String"), Int("int"), Bytes("Bytes"), Undefined("Undefined");
		private String myName;
		Type(String str){
			myName = str;
		}
		public String toString(){
			return myName;
		}
	}
	public static final int GTPEchoRecoveryIE_Value = 14;
	public static final int GTPPacketTransferCommand_Value = 1;
	public static final int GTPPacketTransferCommandIE_Value = 126;	public static final int GTPPacketTransferCommandIE_Length = 1;
	public static final int GTPPacketTransferDataRecordIE_Length = 1;
	public static final int GTPPacketTransferLength_Length = 2;
	public static final int GTPPacketTransferNumberofRecords_Length = 1;
	public static final int GTPPacketTransferNumberofRecords_Value = 1;
	public static final int GTPPacketTransferRecordFormat_Value = 0x31;
	public static final int GTPPacketTransferRecordFormat_Length = 1;
	public static final int GTPPacketTransferRecordFormatVersion_length = 2;
	public static final int GTPPacketTransferRecordFormatVersion_Value = 0;
	public static final int GTPPacketTransferResponseCauseIE_Length = 1;
	public static final int GTPPacketTransferResponseCauseIE_Value = 0x01;
	public static final int GTPPacketTransferResponseCauseValue_Length = 1;
	public static final int GTPPacketTransferResponseRequestResponded_Length = 1;
	public static final int GTPPacketTransferResponselength_Length = 2;
	/**
	 * The value 2 fits its 2-byte width and matches the bytes {0x00, 0x02} of
	 * GTPDataResponseNumberLength_Value.
	 */
	public static final int GTPPacketTransferResponselength_Value = 2;
	public static final int GTPPacketTransferResponseSequence_Length = 2;
	public static final int GTPPacketTransferResponsePrivateIE_Length = 1;
	public static final int GTPPacketTransferResponsePrivateIE_Value = 0xFF;
	public static final int GTPPacketTransferResponseRequestResponded_Value = 0xFD;
	public static final int GTPPacketTransferDataRecordIE_Value = 0xFC;
	public static final int GTPEchoRestartCounter_Length = 1;
	/**
	 * The range 0..255 is exactly what the counter's single byte can carry.
	 */
	public static final int GTPEchoRestartCounter_MinValue = 0;
	public static final int GTPEchoRestartCounter_MaxValue = 255;
	/**
	 * 2 equals the 1-byte echo recovery IE width plus the 1-byte restart counter width.
	 */
	public static final int GTPEchoResponse_Length = 2;
	public static final int GTPNodeAliveNodeAddressIE_Value = 0xFB;
	public static final int GTPNodeAliveIPAddress_Length = 4;
	public static final int GTPNodeAliveIPLength_Length = 2;
	public static final int GTPNodeAliveIPLength_Value = 4;
	public static final int GTPHeader_FirstByte = 0x0F;
	public static final int GTPHeaderFirstByte_Length = 1;
	public static final int GTPHeaderMessageType_Length  = 1;
	public static final int GTPHeaderLength_Length = 2;
	public static final int GTPHeaderSequenceNumber_Length = 2;
	/**
	 * Sequence numbers span 0..65535, the full unsigned range of the 2-byte sequence field.
	 */
	public static final int GTPHeaderSequenceNumber_MinValue = 0;
	public static final int GTPHeaderSequenceNumber_MaxValue = 65535;
	public static final int GTPHeaderMessageType_EchoRequest = 1;
	public static final int GTPHeaderMessageType_EchoResponse = 2;
	public static final int GTPHeaderMessageType_EchoResponse_Length = 2;
	public static final int GTPHeaderMessageType_VersionNotSupported = 3;
	public static final int GTPHeaderMessageType_NodeAliveRequest = 4;
	public static final int GTPHeaderMessageType_NodeAliveResponse = 5;
	public static final int GTPHeaderMessageType_RedirectionRequest = 6;
	public static final int GTPHeaderMessageType_RedirectionResponse = 7;
	/**
	 * Data transfer types are above 0x7F, so reading them from a signed byte needs the 0xFF mask
	 * that GTPRequestRepository applies.
	 */
	public static final int GTPHeaderMessageType_DataTransferRequest = 0xF0;
	public static final int GTPHeaderMessageType_DataTransferResponse = 0xF1;
	public static final int GTPHeaderMessageType_ErrorDataTransferlength = 7;
	/**
	 * 6 is the sum of the header field widths: first byte 1 + message type 1 + length 2 + sequence
	 * number 2.
	 */
	public static final int GTPHeader_Length = 6;
	public static final int GTPCauseIE_Length = 1;
	public static final int GTPCauseIE_Value = 1;
	public static final int GTPCauseValue_Length = 1;
	/**
	 * Cause codes listed as a set. 0x80 is GTPCauseValue_Successful, and 193, 198, 200, 201, 202
	 * and 0xFF (255) match the _Val constants below; the remaining entries have no named constant
	 * in this class.
	 */
	public static final int[] GTPCauseCode_Values = new int[]{0x80,193,198,199,200,
										   201,202,203,204,0xFC,
										   0xFD,0xFF};
	public static final int GTPCauseValue_Successful = 0x80;
	public static final int GTPRequestRespondedIE_Length = 1;
	public static final int GTPRequestRespondedIE_Value = 253;
	public static final int GTPDataResponseNumberLength_Length = 2;
	/**
	 * Holds the value 2 written big-endian over two bytes, matching
	 * GTPDataResponseNumberLength_Length.
	 */
	public static final byte[] GTPDataResponseNumberLength_Value = new byte[]{0x00,0x2};
	/**
	 * 11 equals the packet transfer widths added up: command IE 1 + command 1 + data record IE 1 +
	 * length 2 + number of records 1 + record format 1 + format version 2 + second length 2.
	 */
	public static final int GTPPacketTransferRequest_Length = 11;
	public static final int GTPEchoRequest_Length = 0;
	/**
	 * 7 equals node-alive address IE 1 + IP length 2 + IP address 4, and the IP length value 4
	 * matches the address width.
	 */
	public static final int GTPNodeAliveRequest_Length = 7;
	public static final int GTPNodeAliveResponse_Length =0;
	public static final int GTPNodeAliveMessage_Length =6;
	public static final int GTPPacketTransferRecordSecondLength_Length = 2 ;
	public static final int GTPPacketDataTransferResponse_Length = 7;//CauseValue(1byte) + RequestRespondedIE(1byte) +Length(2Bytes) + SecondLengthIE(1byte) + SecondlengthValue(2Bytes)
	public static final int GTPCauseCode_InvalidMessageFormat_Val = 193;
	public static final String GTPCauseCode_InvalidMessageFormat_Desc = "Invalid Message Format";
	public static final int GTPCauseCode_RequestNotFullfilled_Val = 255;
	public static final String GTPCauseCode_RequestNotFullfilled_Desc = "Request Not Fullfilled";
	public static final String GTPCauseCode_VersionNotSupported_Desc = "Version Not Supported";
	public static final String GTPCauseCode_FormatVersionNotSupported_Desc = " Data Format Version Not Supported";
	public static final int GTPCauseCode_FormatVersionNotSupported_Val= 198;
	public static final String GTPCauseCode_ServiceNotSupported_Desc = "Service Not Supported";
	public static final int GTPCauseCode_ServiceNotSupported_Val= 200;
	public static final String GTPCauseCode_MandatoryIEMissing_Desc = "Mandatory IE Missing";
	public static final int GTPCauseCode_MandatoryIEMissing_Val= 202;
	public static final String GTPCauseCode_MandatoryIEIncorrect_Desc = "Mandatory IE Incorrect";
	public static final int GTPCauseCode_MandatoryIEIncorrect_Val= 201;
    public static final String GTPHeaderSequenceNumber = "GTPHeaderSequenceNumber";
    public static final int GTPDefaultByte = 0;
    /**
     * Same code as GTPHeaderMessageType_VersionNotSupported.
     */
    public static final int GTPVersionNotSupportedMessageType = 3;
    /**
     * Same 128 as GTPCauseValue_Successful (0x80).
     */
    public static final int GTPDataTransferSuccessfulResponse =128;
    public static final int GTPVersion_V0 = 0;
	public static final int  GTPVersion_V1 = 1;
	public static final int  GTPVersion_V2 = 2;
	/**
	 * Header first byte for each version, as decimal text; the V0 text 15 is GTPHeader_FirstByte
	 * (0x0F) written in decimal.
	 */
	public static final String  GTPHeader_FirstHeaderByte_V0 = "15";
	public static final String GTPHeader_FirstHeaderByte_V1 = "46";
	public static final String GTPHeader_FirstHeaderByte_V2 = "78";
	public static final String GTPHeaderFirstByte = "GTPHeaderFirstByte";
	public static final String GTPHeaderMessageType = "GTPHeaderMessageType";
	public static final String GTPHeaderLength = "GTPHeaderLength";
	public static final String GTPEchoRequest = "EchoRequest";
	public static final String GTPNodeAliveRequest = "NodeAliveRequest";
	public static final String GTPDataTransferRequest = "DataTransferRequest";
	public static final int GTPMessageTypeIndex = 1;//HEader first byte is 0 and Message Type is the second byte

}
