/*
 * Shared numeric and text constants for encoding and checking GTP and GTP' messages: field sizes
 * in bytes (the _Length names), type and cause codes written into those fields (the _Val and
 * _Value names), and description strings. The attribute classes size their byte arrays from the
 * lengths. They pass the description strings as the message or error attribute of
 * GTPValidationException, so a caller can tell which cause applies.
 */
package cmg.protocols.gtpp;

/**
 * This is a constants class which defines all the different GTP Protocol
 * Constants corresponding to all GTP Protocol Versions.
 * 
 * 
 */
public class GTPConstants {

	/**
	 * Each _Length is a byte count and each matching _Value is a code written into that many
	 * bytes; 251 here is encoded by the node address type attributes through
	 * convertIntToByteArray(251, 1), which gives one byte.
	 */
	public static final int GTPNodeAliveNodeAddressIE_Length = 1;

	public static final int GTPEchoRecoveryIE_Length = 1;
	public static final int GTPPacketTransferCommand_Length = 1;
	public static final int GTPEchoRecoveryIE_Value = 14;
	public static final int GTPPacketTransferCommand_Value = 1;
	public static final int GTPPacketTransferCommandDuplicate_Value = 2;
	public static final int GTPPacketTransferCommandIE_Value = 126;
	public static final int GTPPacketTransferCommandIE_Length = 1;
	public static final int GTPPacketTransferDataRecordIE_Length = 1;
	/**
	 * Two-byte lengths are read big-endian by GTPBaseAttribute.getIntValue, so they range from 0
	 * to 65535.
	 */
	public static final int GTPPacketTransferLength_Length = 2;
	public static final int GTPPacketTransferNumberofRecords_Length = 1;
	public static final int GTPPacketTransferRecordFormat_Length = 1;
	public static final int GTPPacketTransferRecordFormatVersion_length = 2;
	public static final int GTPPacketTransferPrivateIETYPE_Value = 255;
	public static final int GTPPacketTransferResponseCauseIE_Length = 1;
	public static final int GTPPacketTransferResponseCauseValue_Length = 1;
	public static final int GTPPacketTransferResponseRequestResponded_Length = 1;
	public static final int GTPPacketTransferResponselength_Length = 2;
	public static final int GTPPacketTransferResponsePrivateIE_Length = 1;
	public static final int GTPPacketTransferResponsePrivateIE_Value = 255;
	public static final int GTPPacketTransferDataRecordIE_Value = 252;

	public static final int GTPEchoRestartCounter_Length = 1;
	public static final int GTPNodeAliveNodeAddressIE_Value = 251;
	public static final int GTPNodeAliveIPAddress_Length = 4;
	public static final int GTPNodeAliveIPLength_Length = 2;

	/**
	 * 0x0f is 15, the same number GTPHeader_FirstHeaderByte_V0 holds as decimal text.
	 */
	public static final int GTPHeader_FirstByte = 0x0f;
	public static final int GTPHeaderFirstByte_Length = 1;
	public static final int GTPHeaderMessageType_Length = 1;
	public static final int GTPHeaderLength_Length = 2;
	public static final int GTPHeaderSequenceNumber_Length = 2;
	/**
	 * GTPHeaderMessageType.validate accepts exactly these nine message types and rejects any other
	 * value.
	 */
	public static final int GTPHeaderMessageType_EchoRequest = 1;
	public static final int GTPHeaderMessageType_EchoResponse = 2;
	public static final int GTPHeaderMessageType_VersionNotSupported = 3;
	public static final int GTPHeaderMessageType_NodeAliveRequest = 4;
	public static final int GTPHeaderMessageType_NodeAliveResponse = 5;
	public static final int GTPHeaderMessageType_RedirectionRequest = 6;
	public static final int GTPHeaderMessageType_RedirectionResponse = 7;
	public static final int GTPHeaderMessageType_DataTransferRequest = 240;
	public static final int GTPHeaderMessageType_DataTransferResponse = 241;
	/**
	 * The four header field lengths above sum to this: 1 + 1 + 2 + 2 = 6, which includes the
	 * two-byte sequence number.
	 */
	public static final int GTPHeader_Length = 6;// default header; sequence number present is assumed

	/**
	 * 65535 is the largest value a two-byte length field holds, 2^16 - 1.
	 */
	public static final int GTPPMaxPayLoad_Length = 65535;
	public static final int GTPCauseIE_Value = 1;
	public static final int GTPPacketTransferRecordSecondLength_Length = 2;

	/**
	 * The _Desc strings travel as the error attribute of GTPValidationException in the mandatory,
	 * optional and version checks, so renaming one changes what callers receive.
	 */
	public static final String GTPCauseCode_CDRDecodingError_Desc = "GTPCauseCode_CDR_Decoding_Error";
	public static final int GTPCauseCode_CDRDecodingError_Val = 177;
	public static final String GTPCauseCode_InvalidMessageFormat_Desc = "Invalid Message Format";
	public static final int GTPCauseCode_InvalidMessageFormat_Val = 193;
	public static final int GTPCauseCode_NoResourceAvailable_Val = 199;
	public static final int GTPCauseCode_RequestNotFullfilled_Val = 255;
	public static final int GTPCauseCode_RequestDuplicatedPacketsAlreadyFulfilled_Val = 252;
	public static final String GTPCauseCode_VersionNotSupported_Desc = "Version Not Supported";
	/**
	 * This description begins with a space, which is part of the value any comparison must match.
	 */
	public static final String GTPCauseCode_FormatVersionNotSupported_Desc = " Data Format Version Not Supported";
	public static final int GTPCauseCode_FormatVersionNotSupported_Val = 198;
	public static final String GTPCauseCode_ServiceNotSupported_Desc = "Service Not Supported";
	public static final int GTPCauseCode_ServiceNotSupported_Val = 200;
	public static final String GTPCauseCode_MandatoryIEMissing_Desc = "Mandatory IE Missing";
	public static final int GTPCauseCode_MandatoryIEMissing_Val = 202;

	public static final String GTPCauseCode_MandatoryIEIncorrect_Desc = "Mandatory IE Incorrect";
	public static final int GTPCauseCode_MandatoryIEIncorrect_Val = 201;
	public static final int GTPCauseCode_RequestAlreadyFulfilled_Val = 253;

	public static final int GTPDefaultByte = 0x00;
	/**
	 * Equals GTPHeaderMessageType_VersionNotSupported, 3.
	 */
	public static final int GTPVersionNotSupportedMessageType = 3;

	/**
	 * Each version number is paired with its first header byte, stored as decimal text.
	 * VersionHandler picks the text by version, and GTPHeaderFirstByte.validate parses all three
	 * with Integer.parseInt. Each must therefore stay a parsable decimal integer below 128 to
	 * compare equal to a signed byte.
	 */
	public static final int GTPVersion_V0 = 0;
	public static final int GTPVersion_V1 = 1;
	public static final int GTPVersion_V2 = 2;
	public static final String GTPHeader_FirstHeaderByte_V0 = "15";
	public static final String GTPHeader_FirstHeaderByte_V1 = "46";
	public static final String GTPHeader_FirstHeaderByte_V2 = "78";

	public static final String GTPEchoRequest = "EchoRequest";
	/**
	 * Index 1 is the position just past a one-byte first header byte, matching
	 * GTPHeaderFirstByte_Length.
	 */
	public static final int GTPMessageTypeIndex = 1;
	
	/**
	 * DISCARD_MESSAGE is the error attribute for the over-length checks in the four header
	 * attributes and for an unknown message type. GTP_INVALID_MESSAGE_LENGTH is the message
	 * GTPBaseAttribute.populateValue raises when its input is too short.
	 */
	public static final String DISCARD_MESSAGE = "Discard Message";
	public static final String GTP_INVALID_MESSAGE_LENGTH = "Invalid Message Length";
	public static final String GTPCauseCode_OptionalIEIncorrect_Desc = "Optional IE Incorrect";
	public static final int GTPCauseCode_OptionalIEIncorrect_Val = 203;
	public static final int GTPCauseCode_RequestAccepted_Val = 128;
	
	// GTPP Constants 
	 public static final int  GTPPCauseCode_THIS_NODE_GOING_DOWN_VAL = 63;
	  /**
	   * GTP' cause values 59 to 63.
	   */
	  public static final int  GTPPCauseCode_ANOTHER_NODE_GOING_DOWN_VAL = 62;
	  public static final int  GTP_CauseCode_Reqeust_SYSTEM_FAILURE_VAL = 59;
	  public static final int  GTPPCauseCode_RECEIVER_BUFFERS_FULL_VAL = 61;
	  public static final int  GTPPCauseCode_SENDER_BUFFERS_FULL_VAL = 60;
	
	public static final String GTPDataTransferRequest = "DataTransferRequest";
	 /**
	  * Same value as GTPPacketTransferCommand_Value.
	  */
	 public static final int GTPPacketTransferCommandValue = 0x01;
	 public static final int GTPDataRecordFormat_ASN_BER  = 1;
	 /**
	  * Address byte counts; GTPPAddressOfRecommendedNodeLength.validate accepts a length equal to
	  * one of them.
	  */
	 public static final int GTPIPV4Length = 4;
	 public static final int GTPIPV6Length = 16;
	  public static final int GTPPAddressOfRecommendedNodeIE = 0xFE;
	   public static final int GTPPAlternativeAddressOfRecommendedNodeIE = 0xFE;
	   public static final int GTPPRedirectionResponseLength = 2;
	    public static final int  GTPPCauseCode_Request_Related_To_Possibly_Duplicate_Packets_Already_Fulfilled = 0xFC;
	  public static final int GTPPCauseCode_Sequence_Numbers_Of_Cancelled_Or_Released_Packets_IE_Incorrect_Val = 0xFE;
	  public static final int GTPCauseCode_Response_SYSTEM_FAILURE_VAL = 0xCC;
	  public static final int GTPDataRecordFormat_FirstByte_Value = 0;
	  public static final int GTPDataRecordFormat_SecondByte_Value = 0;
	  public static final String GTPPPrivateIEIdentifier_ATTRIBUTE_NAME = "GTPPPrivateIEIdentifier";
	  public static final String GTPPCauseCode_Sequence_Numbers_Of_Cancelled_Or_Released_Packets_IE_Incorrect_Desc = "Sequence_Numbers_Of_Cancelled_Or_Released_Packets_IE_Incorrect";
}
