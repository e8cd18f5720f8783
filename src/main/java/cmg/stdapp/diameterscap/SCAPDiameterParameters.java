/*
 * Holds the numeric codes and string keys that the SCAP Diameter package refers to by name, with
 * no state or behaviour of its own. The int constants are of two kinds: element codes, with values
 * spread over a wide range, and small enumerated values such as record types or requested actions,
 * which restart at 0 or 1 in each group. The String constants are names, mostly ending in _STR,
 * and several of them pair by name with an int code. Every field is a compile-time constant, so
 * classes that use them copy the values in when compiled, and a changed value needs those users
 * recompiled too.
 */
package cmg.stdapp.diameterscap;

/**
 * The class declares no private constructor, so it can be instantiated, but an instance carries
 * nothing; refer to the fields through the class name.
 */
public class SCAPDiameterParameters
{
    /**
     * Values are not unique across the class: USER_NAME and END_USER_IMSI are both 1, so a number
     * alone does not tell which constant it came from, and comparisons only make sense against the
     * group that applies to the field being read.
     */
    public static final int USER_NAME                                 = 1;
    public static final int HOST_IP_ADDRESS                           = 257;
    public static final int AUTH_APPLICATION_ID                       = 258;
    public static final int ACCT_APPLICATION_ID                       = 259;
    public static final int VENDOR_SPEC_APPLIC_ID                     = 260;
    public static final int REDIRECT_HOSTUSAGE                        = 261;
    public static final int REDIRECT_MAX_CACHE_TIME                   = 262;
    public static final int SESSION_ID                                = 263;
    public static final int ORIGIN_HOST                               = 264;
    public static final int SUPPORTED_VENDOR_ID                       = 265;
    public static final int FIRMWARE_REVISION                         = 267;
    public static final int RESULTCODE                                = 268;
    public static final int PRODUCT_NAME                              = 269;
    public static final int DISCONNECT_CAUSE                          = 273;
    /**
     * Declaration order does not follow numeric order: ACCOUNTING_RADIUS_SESSION_ID,
     * ACCOUNTING_MULTISESSION_ID and PROXY_STATE are below 257 while most of their neighbours are
     * 257 or above, so look values up by name rather than by position.
     */
    public static final int ACCOUNTING_RADIUS_SESSION_ID              = 44;
    public static final int ACCOUNTING_RECORD_TYPE                    = 480;
    public static final int ACCOUNTING_RECORD_NUMBER                  = 485;
    public static final int DESTINATION_REALM                         = 283;
    public static final int ROUTE_RECORD                              = 282;
    public static final int ACCOUNTING_MULTISESSION_ID                = 50;
    public static final int ACCOUNTING_SUBSESSION_ID                  = 287;
    public static final int ACCOUNTING_INTERIM_INTERVAL               = 482;
    public static final int REDIRECT_HOST                             = 292;
    /**
     * The END_USER_ group is a value set numbered 0 to 4, not a set of element codes, and it
     * overlaps numerically with USER_NAME (1) and with the two groups that follow.
     */
    public static final int END_USER_MSISDN                           = 0;
    public static final int END_USER_IMSI                             = 1;
    public static final int END_USER_SIP_URL                          = 2;
    public static final int END_USER_NAI                              = 3;
    public static final int END_USER_PRIVATE                          = 4;
    /**
     * These requested-action values run from 0 to 3 and are separate from the REQUESTED_ACTION
     * element code (615) declared further down.
     */
    public static final int DIRECT_DEBITING                           = 0;
    public static final int REFUND_ACCOUNT                            = 1;
    public static final int CHECK_BALANCE                             = 2;
    public static final int PRICE_ENQUIRY                             = 3;
    /**
     * Record-type values start at 1 rather than 0, unlike the two groups above, so a value of 0
     * matches none of these four names.
     */
    public static final int EVENT_RECORD                              = 1;
    public static final int START_RECORD                              = 2;
    public static final int INTERIM_RECORD                            = 3;
    public static final int STOP_RECORD                               = 4;
    public static final int SERVICE_ELEMENT_TERMINATION               = 0;
    public static final int PROXY_STATE                               = 33;
    public static final int DESTINATION_HOST                           = 293;
    public static final int PROXY_HOST = 280;
    public static final int ORIGIN_STATE_ID = 278;
    public static final int CONNECTION_TO_USER_BROKEN                 = 1;
    /**
     * ENOUGH_CREDIT and NO_CREDIT form their own 0/1 pair, and the same two numbers are reused by
     * several other groups in this class.
     */
    public static final int ENOUGH_CREDIT                             = 0;
    public static final int NO_CREDIT                                 = 1;
    public static final int ERICSSON_VENDOR_ID                        = 193;
    public static final int PROXY_INFO                                = 284;
    public static final int SCAP_APPLICATION_ID                       = 19302;
    public static final int ABNORMAL_TERMINATION_REASON               = 600;
    public static final int CHECK_BALANCE_RESULT                      = 614;
    public static final int COST                                      = 603;
    public static final int COST_INFORMATION                          = 604;
    public static final int CURRENCY_CODE                             = 544;
    public static final int GRANTED_SERVICE_UNIT                      = 602;
    public static final int PRICING_ENQUIRY_INDICATION                = 605;
    public static final int REQUESTED_ACTION                          = 615;
    public static final int REQUESTED_SERVICE_UNIT                    = 606;
    public static final int SERVICE_PARAMETER_INFO                    = 607;
    public static final int SERVICE_PARAMETER_TYPE                    = 608;
    public static final int SERVICE_PARAMETER_VALUE                   = 609;
    public static final int SUBSCRIPTION_ID                           = 553;
    /**
     * String keys start here and are interleaved with codes. A _STR name and the int name for the
     * same item can be spelled differently (SUBSCRIPTIONIDDATA_STR against SUBSCRIPTION_ID_DATA),
     * so search for both forms when tracing a field.
     */
    public static final String REQCURRENCYCODE_STR = "RequestedCurrencyCode";
    public static final String REQUNITTYPE_STR = "RequestedUnitType";
    public static final String REQUNITVALUE_STR = "RequestedUnitValue";
    public static final String SUBSCRIPTIONIDDATA_STR = "SubscriptionIDData";
    public static final int SUBSCRIPTION_ID_DATA                      = 554;
    public static final String ORIGINALSUBSCRIPTIONID_STR =   "OriginalSubscriptionID";
    public static final int ORIGINAL_SUBSCRIPTION_ID                   = 559;
    public static final String ORIGINALSUBSCRIPTIONID_TYPE_STR = "OriginalSubscriptionIDType";
    public static final String ROUTERECORDLIST_STR  ="RouteRecordList";
    public static final String SESSIONID_STR= "SessionID";
    public static final String ACCOUNTINGAPPLICATIONID_STR= "AccountingApplicationID";
    public static final String REQUESTEDACTION_STR= "RequestedAction";
    public static final String USERNAME_STR= "UserName";
    /**
     * AUTHENTICATIONAPPLICATIONID is a String even though it lacks the _STR suffix, and so are
     * RETURNCODE and the DEDUCTED_AMOUNT_ and USED_AMOUNT_ value and code names below; check the
     * declared type rather than the suffix.
     */
    public static final String AUTHENTICATIONAPPLICATIONID="AuthenticationApplicationID";
    public static final String  SUBSCRIPTIONIDTYPE_STR= "SubscriptionIDType";
    public static final int SUBSCRIPTION_ID_TYPE                      = 555;
    public static final int EVENT_TIMESTAMP                           = 610;
    public static final int UNIT_TYPE                                 = 611;
    public static final int UNIT_VALUE                                = 612;
    public static final int VALUE_DIGITS                              = 617;
    public static final int EXPONENT                                  = 616;
    public static final int USED_SERVICE_UNIT                         = 613;
    public static final int RESULT_REASON_CODE                        = 900;
    public static final String ACCOUNTING_CORRELATION_ID_STR= "AccountingCorrelationID";
    /**
     * This has the value 605, the same as PRICING_ENQUIRY_INDICATION, so the two cannot both be
     * case labels in one switch over codes.
     */
    public static final int ACCOUNTING_CORRELATION_ID_CODE= 605;
    public static final String ABNORMAL_TERMINATION_REASON_STR= "AbnormalTerminationReason";
    /**
     * Duplicates ABNORMAL_TERMINATION_REASON (600), so either name yields the same code. The same
     * is true of EVENTTIMESTAMP_CODE and EVENT_TIMESTAMP (610), and of REASONRESULTCODE_CODE and
     * RESULT_REASON_CODE (900).
     */
    public static final int ABNORMAL_TERMINATION_REASON_CODE= 600;
    public static final String ACCOUNTINGINTERIMINTERVAL_STR= "AccountingInterimInterval";
    /**
     * Named as a command code, unlike its neighbours; its value, 271, matches no other int in this
     * class.
     */
    public static final int ACCOUNTING_COMMAND_CODE                   = 271;
    public static final String ACCOUNTINGRADIUSSESSIONID_STR= "AccountingRadiusSessionID";
    public static final String ACCOUNTINGMULTISESSIONID_STR= "AccountingMultiSessionID";
    public static final String ACCOUNTINGRECORDNUMBER_STR= "AccountingRecordNumber";
    public static final String ACCOUNTINGSUBSESSIONID_STR= "AccountingSubSessionID";
    public static final String ACCOUNTINGRECORDTYPE_STR= "AccountingRecordType";
    public static final String ADDITIONALINFO_STR= "AdditionalInfo";
    public static final String DESTINATIONREALM_STR= "DestinationRealm";
    public static final String EVENTTIMESTAMP_STR= "EventTimeStamp";
    public static final int EVENTTIMESTAMP_CODE= 610;
    public static final String ORIGINHOSTID_STR= "OriginHostID";
    public static final String ORIGINREALM_STR= "OriginRealm";
    public static final String ORIGINSTATEID_STR= "OriginStateID";
    public static final String PROXYINFOLIST_STR= "ProxyInfoList";
    public static final int ORIGIN_REALM = 296;
    public static final int ERROR_MESSAGE  = 281;
    public static final int ERROR_REPORTING_HOST  = 294;
    public static final int FAILED_AVP  = 279;
    public static final String VENDOR_ID_STR= "VendorID";
    public static final int VENDOR_ID_CODE= 266;
    /**
     * With this unit type an amount is held as an integer of digits plus a power-of-ten exponent
     * (VALUE_DIGITS and EXPONENT above), where value = digits × 10^exponent; for example, digits
     * 1250 with exponent -2 give 12.50.
     */
    public static final int UNITTYPE_MONEY = 3; //Money in Value Digit Exponent form
    public static final String USEDUNITTYPE_STR = "UsedUnitType";
    public static final String USEDUNITVALUE_STR = "UsedUnitValue";
    public static final String USEDCURRENCYCODE_STR = "UsedCurrencyCode";
    public static final String GRANTEDUNITTYPE_STR = "GrantedUnitType";
    public static final String GRANTEDUNITVALUE_STR = "GrantedUnitValue";
    public static final String GRANTEDUNITCURRENCY_STR = "GrantedUnitCurrency";
    public static final String RETURNCODE = "ReturnCode";
    public static final String COST_STR = "CostInformation";
    public static final String COSTCURRENCY_STR = "CostInformationCurrency";
    /**
     * The codes 801 to 808 (account values before and after the call, dedicated account id, used
     * and deducted amounts) form one contiguous range declared out of order, and each before/after
     * code has a matching _VALUE_ and _CURRENCY_ string key.
     */
    public static final int DEDICATED_ACCOUNT_INFORMATION = 808;
    public static final int ACCOUNT_VALUE_BEFORE_CALL = 801;
    public static final String ACCOUNTVALUEBEFORECALLVALUE_STR = "AccountValueBeforeCallValue";
    public static final String ACCOUNTVALUEBEFORECALLCURRENCY_STR = "AccountValueBeforeCallCurrency";
    public static final int ACCOUNT_VALUE_AFTER_CALL = 802;
    public static final String ACCOUNTVALUEAFTERCALLVALUE_STR = "AccountValueAfterCallValue";
    public static final String ACCOUNTVALUEAFTERCALLCURRENCY_STR = "AccountValueAfterCallCurrency";
    public static final int DEDICATED_ACCOUNT_VALUE_BEFORE_CALL = 804;
    public static final String DEDICATEDACCOUNTVALUEBEFORECALLVALUE_STR = "DedicatedAccountValueBeforeCallValue";
    public static final String DEDICATEDACCOUNTVALUEBEFORECALLCURRENCY_STR = "DedicatedAccountValueBeforeCallCurrency";
    public static final int DEDICATED_ACCOUNT_VALUE_AFTER_CALL = 805;
    public static final String DEDICATEDACCOUNTVALUEAFTERCALLVALUE_STR = "DedicatedAccountValueAfterCallValue";
    public static final String DEDICATEDACCOUNTVALUEAFTERCALLCURRENCY_STR = "DedicatedAccountValueAfterCallCurrency";
    public static final int DEDICATED_ACCOUNT_ID = 803;
    public static final String DEDICATEDACCOUNTID_STR = "DedicatedAccountID";
    public static final int DEDUCTED_AMOUNT = 807;
    public static final String DEDUCTED_AMOUNT_AVP_STR = "DeductedAmount";
    /**
     * DEDUCTED_AMOUNT_CODE and USED_AMOUNT_CODE are String keys, not numbers; the numeric codes
     * are DEDUCTED_AMOUNT (807) and USED_AMOUNT (806).
     */
    public static final String DEDUCTED_AMOUNT_VALUE = "DeductedAmountValue";
    public static final String DEDUCTED_AMOUNT_CODE = "DeductedAmountCode";
    public static final int USED_AMOUNT = 806;
    public static final String USED_AMOUNT_AVP_STR = "UsedAmount";
    public static final String USED_AMOUNT_VALUE = "UsedAmountValue";
    public static final String USED_AMOUNT_CODE = "UsedAmountCode";
    public static final String FINAL_UNIT_INDICATION_STR = "FinalUnitIndication";
    public static final int FINAL_UNIT_INDICATION_CODE = 601;
    public static final String RESULTREASONCODE_STR= "ResultReasonCode";
    /**
     * REASONRESULTCODE_CODE reverses the word order of RESULTREASONCODE_STR, so a search for one
     * name will not find the other.
     */
    public static final int REASONRESULTCODE_CODE= 900;

}
