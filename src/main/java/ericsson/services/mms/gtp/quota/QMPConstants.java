package ericsson.services.mms.gtp.quota;

/**
* Constants for codes and lengths used in the Quota Management Protocol (QMP)
*
*/

public class QMPConstants {

    /**
     * Message type and length fields take 2 bytes each, so each holds at most 65535.
     */
    public static final int TLV_Message_Type_Length = 2;

    public static final int TLV_Length = 2;

    public static final int QMPUsageTLV_Code = 19;

    public static final int QMPUsageTLV_Length = 8;

    public static final int QMPUserIndexTLV_Code = 20;

    /**
     * 68 equals QMPUserID_Length (64) plus QMPIPAddress_Length (4).
     */
    public static final int QMPUserIndexTLV_Length = 68;

    public static final int QMPIPAddress_Length = 4;

    public static final String QMPServiceAuth_Request ="QMPServiceAuthorization Request";

    public static final String QMPServiceReAuth_Request ="QMPServiceReAuthorization Request";

    public static final String QMPServiceStop_Request ="QMPServiceStop Request";

    public static final String QMPUserProfile_Request ="QMPUserProfile Request";

    public static final String QMPQuotaReturn_Request ="QMPQuotaReturn Request";

    /**
     * Values run in order from 0, so each entry equals its index.
     */
    public static final int[] ActionCodes = new int[] {0,1,2,3,4};
//0x00 - ActionCode_Undefined
//0x01 - Delete subscriber from quota server cache
//0x02 - Force subscriber reauthorization (stop, ReAuth_Indication received from Billing Domain System)
//0x03 - Delete and force re-authorisation
//0x04   Update quota
    public static final int[] SessionTypes = new int[] {1,2};
//0x00 - undefined
//0x01 - PRIMARY
//0x02 - DEDICATED

    public static final int[] CauseCodes = new int[] {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
//    0x0 - Undefined
//0x1 - Normal release
//0x2 - Threshold Reached
//0x3 - Final Rate
//0x4 - Service Disabled
//0x5 - Tariff Change
//0x6 - Out of credit
//0x7 - Timeout
//0x8 - Cancelled
//0x9 - Operator Operation
//0xA - AbortSessionRequest
//0xB- Output class
//0xC - End of fallback period
//0xD - Error
//0xE - Error, break connection
//0XF - TOM

    public static final int[] ServiceAuthResponseCauseCodes =new int[] {0,1,2,3,4};
//0x01 - Quota Server Unavailable
//0x02 - Credit Exceed abort session
//0x03 - Credit Exceed No-Response
//0x04 - User Unknown

    public static final int[] QMPStopCauseCodes = new int[] {0,5,6,7,8,9};
//0x00   undefined, does not generate log  messages
//0x01 - QuadronsClosed
//0x02-0x04 - Reserved for for future use.
//0x05 - Tariff change
//0x06 - Out of credit
//0x07 --- Inactivity
//0x08 - Duration
//0x09 - Operator notification

    public static final int[] Units = new int[] {1,2,3,4};
//0x01 -- octets
//0x02 -- KB (1024 octets)
//0x03 -- MB (1024*1024 octets)
//0x04 -- GB (1024*1024*1024 octets)

    public static final int[] Flags = new int[] {1,2};
//0x01 QuotaServer unavailable
//0x02 QUotaServer available

    public static final int[] Action = new int[] {1,2,3};
//0 -- Stop
// 1 -- Drop quota
// 2 -- Immortal.

public static final int[] ExtensionID_Set = new int[] { 0x21, 0x28, 0X23, 0X2C,
		0X30, 0X2F };

/**
 * Holds 12 values, 0x20 through 0x2A plus 0x2D; 0x2B and 0x2C from the list below are not members.
 */
public static final int[] MessageType_Set = new int[] { 0x20, 0X21, 0X22,
		0X23,
		0X24, 0X25, 0X26, 0X27, 0X28, 0X29, 0X2A, 0x2d};
//    MessageType - Usage - Statistic to be consolidated within the platform.
//
//0x20 1 GTP Header
//
//0x21 - 2 ServiceAuthorizationRequest
//0x22 - 3 ServiceAuthorizationResponse
//0x23 - 4 QuotaReturnRequest
//0x24 - 5 QuotaUpdateRequest
//0x25 - 6 QuotaUpdateResponse
//0x26 - 7  StartMessage
//0x27 - 8  NoMoreStartMessages
//0x28 - 9   SessionStopRequest
//0x29 - 10 UserProfileRequest
//0x2A - 11 UserProfileResponse
//0x2b - 12 MessageLengths Request
//0x2c - 13 MessageLengths Response
//0x2d - 14 QuotaInvalidate
    public static final int QMPUserID_Length = 64;

    /**
     * Same code and length as QMPQualifiedQuadrons_Code further down; the two name one TLV.
     */
    public static final int QMPQualifiedQuadronsTLV_Code = 46;

    public static final int QMPQualifiedQuadronsTLV_Length = 9;

    /**
     * Code 73 is shared with QMPQualifiedUsage_Code, so
     * these constants cannot be separate case labels in one switch.
     */
    public static final int QMPQualifiedUsageTLV_Code = 73;

    public static final int QMPQualifiedUsageTLV_Length = 9;

    /**
     * Same code 54 as QMPQualifiedQuotaRemaining_Code, the qualified quota remaining code.
     */
    public static final int QMPQualifiedQuotaRemainingTLV_Code = 54;

    public static final int QMPQualifiedQuotaRemainingTLV_Length = 9;

    /**
     * 0x42 is 66 in decimal.
     */
    public static final int QMPServiceStartTimeStamp_Code = 0x42; //  hex:  0x42

    public static final int QMPServiceStartTimeStamp_Length = 4;

    public static final int QMPIntervalUsageIPBytesTLV_Code = 74;

    public static final int QMPIntervalUsageIPBytesTLV_Length = 16;

    /**
     * Same code 79 as QMPTariffSwitchIntervalUsageIPBytes_Code, with the same length 16.
     */
    public static final int QMPTarrifSwitchIntervalUsageIPBytesTLV_Code = 79;

    public static final int QMPTarrifSwitchIntervalUsageIPBytesTLV_Length = 16;

	//Code for Interval usage Time stamp

    public static final int QMPIntervalUsageTimeStampTLV_Code = 76;

    public static final int QMPIntervalUsageTimeStampTLV_Length = 8;

 //Code for Downlink Bytes

    public static final int QMPDownloadedBytes_Length = 8;

//Code for Uplink Bytes

    public static final int QMPUploadedBytes_Length = 8;

//Code for Units

    public static final int QMPUnits_Length = 1;

//Time Stamp

    public static final int QMPTimeStampTLV_Code = 6;

    public static final int QMPTimeStampTLV_Length = 8;

//Time Stamp of First Usage

    public static final int QMPTimeStampFirstUsage_Length = 4;

//Time Stamp of Last Usage

    public static final int QMPTimeStampLastUsage_Length = 4;

//Start Time

    public static final int QMPStartTime_Length = 4;

//Code for Duration

    public static final int QMPDuration_Length = 4;

//Code for Extended User Index

    public static final int QMPExtendedUserIndexTLV_Code = 44;

    public static final int QMPExtendedUserIndexTLV_Length = 17;

//Code for Reserved

    public static final int QMPReserved_Length = 2;

//Code for QualifiedQuadransChild

    public static final int QualifiedQuadransChild_Length = 8;

//Code for TableName

    public static final int QMPTableName_Length = 15;

//Code for Billing Plan ID

    public static final int QMPBillingPlanID_Code = 16;

    public static final int QMPBillingPlanID_Length = 64;

//Code for Connect Service ID

    public static final int QMPConnectServiceID_Code = 43;

    public static final int QMPConnectServiceID_Length = 16;

//Code for Authorization Action

    public static final int QMPAuthorizationAction_Code = 51;

    public static final int QMPAuthorizationAction_Length = 16;

//Code for Action Code

    public static final int QMPActionCode_Length = 1;

//Code for Action Specific Data

    public static final int QMPActionSpecificData_Length = 9;

//Code for Session ID

    public static final int QMPSessionID_Code = 22;

    public static final int QMPSessionID_Length = 8;

//Code for  Service ID

    public static final int QMPServiceID_Code =21;

    public static final int QMPServiceID_Length = 16;

//Code for  Quadrons

    public static final int QMPQuadrons_Code = 18;

    public static final int QMPQuadrons_Length = 4;

//Code for  Qualified Quadrons

    public static final int QMPQualifiedQuadrons_Code = 46;

    public static final int QMPQualifiedQuadrons_Length = 9;

    public static final int QMPQualifiedQuandronUnits_Length = 1;

//Code for Session Type

    public static final int QMPSessionType_Code = 55;

    public static final int QMPSessionType_Length = 1;

//Code for  Cause

    public static final int QMPCause_Code = 17;

    public static final int QMPCause_Length = 1;

//Code for Service list

    public static final int QMPServiceList_Code = 25;

    /**
     * The list length varies, so 0 here is not a real byte count.
     */
    public static final int QMPServiceList_Length = 0;  // This is no a Fixed Field length value this may vary

//Code for Time out

    public static final int QMPTimeOut_Code = 23;

    public static final int QMPTimeOut_Length = 4;

//Code for Service Verify

    public static final int QMPServiceVerify_Code = 0x40;

    public static final int QMPServiceVerify_Length = 1;

//Code for Tariff Switch Time

    public static final int QMPTariffSwitchTime_Code = 77;

    public static final int QMPTariffSwitchTime_Length = 4;

//Code for Granted Quadrons

    public static final int QMPGrantedQuadrons_Code = 45;

    public static final int QMPGrantedQuadrons_Length = 14;

//Code for Flags

    public static final int QMPFlags_Length = 1;

//Threshold

    public static final int QMPThreshold_Length = 4;

//Code for Reauthorizatoin Delay

    public static final int QMPReauthorizationDelay_Code = 47;

    /**
     * 5 equals QMPDelay_Length (4) plus QMPAction_Length (1).
     */
    public static final int QMPReauthorizationDelay_Length = 5;

//Code for Delay

    public static final int QMPDelay_Length = 4;

//Action

    public static final int QMPAction_Length = 1;

//Code for  Remaining Quota

    public static final int QMPRemainingQuota_Code = 24;

    public static final int QMPRemainingQuota_Length = 8;

//Code for  Qualified Quota Remaining

    public static final int QMPQualifiedQuotaRemaining_Code = 54;

    public static final int QMPQualifiedQuotaRemaining_Length = 9;

//Code for  Qualified Usage

    public static final int QMPQualifiedUsage_Code = 73;

    public static final int QMPQualifiedUsage_Length = 9;

//Code for  QMPQuotaServerFlags

    public static final int QMPQuotaServerFlags_Code = 68;

    public static final int QMPQuotaServerFlags_Length = 4;

//Tariff Switch Qualified Usage

    public static final int QMPTariffSwitchQualifiedUsage_Code = 78;

    public static final int QMPTariffSwitchQualifiedUsage_Length = 9;

//Tariff Switch Interval Usage IP Bytes

    public static final int QMPTariffSwitchIntervalUsageIPBytes_Code = 79;

    public static final int QMPTariffSwitchIntervalUsageIPBytes_Length = 16;

//Tariff Switch Interval Usage Seconds

    public static final int QMPTariffSwitchIntervalUsageSeconds_Code = 80;

    public static final int QMPTariffSwitchIntervalUsageSeconds_Length = 8;

//Tariff Switch Interval Usage Time Stamp

    public static final int QMPTariffSwitchIntervalUsageTimeStamp_Code = 81;

    public static final int QMPTariffSwitchIntervalUsageTimeStamp_Length = 8;

//Time Stamp of First Billable Usage

    public static final int QMPTimeStampFirstBillable_Length = 4;

//Time Stamp of Last Basable Usage

    public static final int QMPTimeStampLastBillable_Length = 4;



    //Basic Header

    public static final int QMPChildNodesCode_default =0 ;

    /**
     * These markers are all distinct and larger than every TLV code in this class, whose maximum
     * is 81, so none collides with a real code.
     */
    public static final int QMPHeaderMessage_Code =0xFFEE;   // Code for Identifying GTP Prime Message

    public static final int QMPHeaderMessage_LengthCode =0xEeff;  // Code for Identifying the Length field in the GTP Prime Length

    public static final int GTPPrimeIEType_code =0xEFFE ;//Code for identifying the IE Type

    public static final int QMPServiceListLength_Code=0xfeef ;//Code for Identifying Service list length

    public static final int QMPServiceListLength_Length=2 ;

    public static final int QMPServiceListIDCount_Code =0xEEF ;//Code for Service list count

    public static final int QMPServiceListIDCount_Length=2 ;

    /**
     * One byte, so 0xFF in GTPPrimeIEType_Value is the largest value it can hold.
     */
    public static final int GTPPrimeIEType_Length=1;

     //TLV Values for Actions Specific Data

    public static final int GTPPrimeIEType_Value =0xff;//Value for identifying the IE Type


    public static final int QMPIntervalUsageSeconds_Code =75;//Code for Time  Interval usage Seconds

    public static final int QMPIntervalUsageSeconds_Length =8;//Length

    /**
     * Same code 78 and length 9 as QMPTariffSwitchQualifiedUsage_Code.
     */
    public static final int QMPTarrifSwitchQualifiedUsageTLV_Code =78;

    public static final int QMPTarrifSwitchQualifiedUsageTLV_Length =9;

    /**
     * Same sizes as TLV_Message_Type_Length and TLV_Length; changing one pair without the other
     * splits header sizes.
     */
    public static final int QMPMessageType_Length= 2;

    public static final int QMPLength_Length=2;

    public static final int QMPExtensionID_Length=2;

    /**
     * 35 is 0x23, the value of QMPAuthorizationResponseExtensionId, and is a member of
     * ExtensionID_Set.
     */
    public static final int QMPExtensionID_Code=35;

    /**
     * 2 + 2 = 4 bytes.
     */
    public static final int QMPTotalHeader_Length=QMPMessageType_Length+QMPLength_Length;

    /**
     * One byte longer than a request header: 2 + 2 + 1 = 5.
     */
    public static final int QMPTotalHeaderResponse_Length=QMPMessageType_Length+QMPLength_Length
                                                          +1;



    //Needed by the Secondary Server
    public static final int QMPAuthorizationResponseExtensionId=0x23 ; //Extension ID for QMPAuthorizationResponse
    /**
     * 0x30 is also a member of ExtensionID_Set.
     */
    public static final int QMPRadiusTLVType=0x30 ;


    public enum Type {
      /**
       * The constant names String and Long obscure java.lang.String and java.lang.Long in
       * expressions inside this enum, so String.valueOf here would name the constant.
       */
      String("String"), Int("int"), Bytes("Bytes"), Long("Long"), SignedInt(
          "SignedInt"), SignedLong("SignedLong"), Undefined("Undefined");

      private String myName;

      Type(String name) {
        myName = name;
      }

      /**
       * Returns the display name, so Int prints "int" while valueOf still expects the constant
       * name "Int".
       */
      @Override
      public String toString () {
        return myName;
      }
    }

}
