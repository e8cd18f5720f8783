/*
 * Copies the readable fields of an SCAPAca Diameter answer into a MapEvent as named parameters,
 * then returns the same event. createEvent reads each field in its own try block, so a missing or
 * unreadable AVP drops only that parameter. When FINER logging is on, the names of AVPs judged
 * absent are gathered in a buffer and logged as one line at the end. Amount, balance and
 * dedicated-account fields come from walking grouped AVPs: getUnitValue and getCurrencyFromList
 * scan children by code, and getDedicatedAccountInfoDList collects every
 * Dedicated-Account-Information AVP of the message. The only state kept between calls is the
 * logger.
 */
package cmg.stdapp.ccn;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import com.ericsson.pps.diameter.api.scap.CostInformation;
import com.ericsson.pps.diameter.api.scap.SCAPAca;
import com.ericsson.pps.diameter.api.scap.SubscriptionId;
import com.ericsson.pps.diameter.api.scap.Unit;
import com.ericsson.pps.diameter.api.scap.UnitValue;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps only the logger as a field; all data gathered while mapping one answer lives in local
 * variables of createEvent.
 */
public class ResponseHandler {
    /**
     * Diameter AVP codes looked up by number: 801, 802 and 808 at the top level of the raw
     * message, and 803, 804 and 805 as children of each 808 group.
     */
    private static final int DEDICATED_ACCOUNT_INFORMATION = 808;
    private static final int DEDICATED_ACCOUNT_VALUE_BEFORE_CALL = 804;
    private static final int ACCOUNT_VALUE_BEFORE_CALL = 801;
    private static final int ACCOUNT_VALUE_AFTER_CALL = 802;
    private static final int DEDICATED_ACCOUNT_VALUE_AFTER_CALL = 805;
    private static final int DEDICATED_ACCOUNT_ID = 803;
    /**
     * Child codes searched inside balance groups: CURRENCY by getCurrencyFromList and UNIT_VALUE
     * by getUnitValue.
     */
    private static final int CURRENCY = 544;
    private static final int UNIT_VALUE = 612;
    private static final int RESULT_REASON_CODE = 900;
    /**
     * Put after each AVP name collected in the debug buffer, so the summary line reads like
     * "OriginRealm | UserName | ".
     */
    private static final String DEBUGSEPARATOR = " | ";
    /**
     * Text looked for in an exception's toString. When it is present the exception is logged on
     * its own at FINER; when it is absent the AVP name is only listed as not present.
     */
    private static final String EXCEPTION_CAUGHT = "Exception caught";

    /**
     * Receives all FINER output; its level at call time decides whether createEvent collects the
     * absent-AVP list.
     */
    private Logger myLogger;

    public ResponseHandler(Logger myLogger) {
        this.myLogger = myLogger;
    }

    /**
     * Fills the given event and returns that same instance. The steps run in a fixed order and
     * each has its own catch, so a failure in one field does not stop later fields. The catches
     * for the simple getters take only AvpDataException, so any other exception type thrown by
     * those getters leaves the method. Most scalars are stored as strings built with + "", while
     * the amounts and UsedAmountCode/DeductedAmountCode are passed without string conversion.
     */
    public MapEvent createEvent(SCAPAca aca, MapEvent event) {
        // Read once per call. When FINER is off, debugBuffer stays null, so every handler below
        // that tests it does nothing; the later balance blocks test shallBeLogged directly
        // instead.
        boolean shallBeLogged = myLogger.isLoggable(Level.FINER);
        StringBuilder debugBuffer = null;
        if (shallBeLogged) {
            debugBuffer = new StringBuilder();
        }
        // Shared holder for the getters that return objects. Assigning inside each condition keeps
        // one getter call per field, and the Object type is why the subscription value needs a
        // cast.
        Object avpValue = null;

        try {
            // A value of 0 or less counts as not set: an interval of 0 adds nothing, while 30 adds
            // "30". The getter is called a second time to build the string.
            if (aca.getAccountingInterimInterval() > 0)
                event.addParameter("AccountingInterimInterval", aca.getAccountingInterimInterval()
                        + "");
        } catch (AvpDataException e) {
            if (null != debugBuffer) {
                // Handler pattern repeated for each field. An exception whose text lacks the
                // marker only records the name for the summary line; one that contains the marker
                // is logged at once.
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("AccountingInterimInterval").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("AccountingInterimInterval Exception :" + e);
                }
            }
        }

        try {
            if ((avpValue = aca.getAccountingMultiSessionId()) != null)
                event.addParameter("AccountingMultiSessionID", avpValue);
        } catch (AvpDataException e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("AccountingMultiSessionID").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("AccountingSessionID Exception :" + e);
                }
            }
        }

        try {
            if ((avpValue = aca.getAccountingRADIUSSessionId()) != null)
                event.addParameter("AccountingRadiusSessionID", avpValue);
        } catch (AvpDataException e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("AccountingRadiusSessionID").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("AccountingRadiusSessionID Exception :" + e);
                }
            }
        }

        try {
            // Here -1 and below mean not set: a record number of 0 is added as "0", while -1 is
            // skipped.
            if (aca.getAccountingRecordNumber() > -1)
                event.addParameter("AccountingRecordNumber", aca.getAccountingRecordNumber() + "");
        } catch (AvpDataException e) {

            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    // Same effect as the inline handlers, routed through log(), which tests the
                    // buffer and the marker again.
                    log("AccountingRecordNumber", debugBuffer, e);
                } else {
                    myLogger.finer("AccountingRecordNumber Exception :" + e);
                }
            }
        }

        try {
            if (aca.getAccountingRecordType() > -1)
                event.addParameter("AccountingRecordType", aca.getAccountingRecordType() + "");
        } catch (AvpDataException e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("AccountingRecordType").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("AccountingRecordType Exception :" + e);
                }
            }
        }

        try {
            if (aca.getAccountingSubSessionId() > -1)
                event
                        .addParameter("AccountingSubSessionID", aca.getAccountingSubSessionId()
                                + "");
        } catch (AvpDataException e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("AccountingSubSessionID").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("AccountingSubSessionID Exception :" + e);
                }
            }
        }

        try {
            if ((avpValue = aca.getOriginHostId()) != null)
                event.addParameter("OriginHostID", avpValue);
        } catch (AvpDataException e) {

            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("OriginHostID").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("OriginalHostID Exception :" + e);
                }
            }
        }

        try {
            if ((avpValue = aca.getOriginRealm()) != null)
                event.addParameter("OriginRealm", avpValue);
        } catch (AvpDataException e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("OriginRealm").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("OriginalRealm Exception :" + e);
                }
            }
        }

        try {
            // Added whenever the getter returns, so whatever value the getter yields is stored;
            // only an exception leaves it out.
            event.addParameter("OriginStateID", aca.getOriginStateId() + "");
        } catch (AvpDataException e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("OriginStateID").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("OriginalStateID Exception :" + e);
                }
            }
        }
        try {
            if ((avpValue = aca.getProxyInfoList()) != null)
                event.addParameter("ProxyInfoList", avpValue);
        } catch (AvpDataException e) {

            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("ProxyInfoList").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("ProxyInfoList Exception :" + e);
                }
            }
        }

        try {
            if ((avpValue = aca.getSessionId()) != null)
                event.addParameter("SessionID", avpValue);
        } catch (AvpDataException e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("SessionID").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("Exception while getting sessionId:" + e);
                }
            }
        }

        try {
            // Type and data become two separate parameters. The type is turned into a string, and
            // the data is passed as the getter returns it.
            if ((avpValue = aca.getSubscriptionId()) != null) {
                SubscriptionId tmpSubscription = (SubscriptionId) avpValue;
                event.addParameter("SubscriptionIDType", tmpSubscription.getType() + "");
                event.addParameter("SubscriptionIDData", tmpSubscription.getData());
            }
        } catch (AvpDataException e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("SubscriptionID").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("SubscriptionID Exception :" + e);
                }
            }
        }

        try {
            if ((avpValue = aca.getUserName()) != null)
                event.addParameter("UserName", avpValue);
        } catch (AvpDataException e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("UserName").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("UserName Exception :" + e);
                }
            }
        }

        try {
            CostInformation cost = aca.getCostInformation();
            // Both cost parameters come from one CostInformation, so a null object adds neither of
            // them.
            if (cost != null) {
                event.addParameter("CostInformation", cost.getCost() + "");
                event.addParameter("CostInformationCurrency", cost.getCurrencyCode() + "");
            }
        } catch (AvpDataException e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("CostInformation").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("CostInformation Exception :" + e);
                }
            }
        }

        try {
            // Only the first granted unit is used, and any others in the list are ignored. Its
            // currency is added only when it is above -1, while type and value are always added
            // for that unit.
            if (aca.getGrantedServiceUnitList() != null && aca.getGrantedServiceUnitList().size() > 0) {
                Unit myUnit = aca.getGrantedServiceUnitList().get(0);
                if (myUnit.getCurrencyCode() > -1) event.addParameter("GrantedUnitCurrency", myUnit.getCurrencyCode() + "");
                event.addParameter("GrantedUnitType", myUnit.getUnitType() + "");
                event.addParameter("GrantedUnitValue", myUnit.getUnitValue() + "");
            }
        } catch (AvpDataException e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("GrantedServiceUnit").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("getGrantedServiceUnitList Exception :" + e);
                }
            }
        }

        try {
            // Like OriginStateID, added whenever the getter returns without an exception.
            event.addParameter("ReturnCode", aca.getResultCode() + "");
        } catch (AvpDataException e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("ReturnCode").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("Returncode Exception :" + e);
                }
            }
        }

        try {
            // The group is read by position: element 1 is taken as the code and element 0 as a
            // nested group of value parts. A null AVP, or a group shorter than two elements,
            // throws, and the broad catch below handles it like any other failure of this field.
            Avp used_amount_avp = aca.getUsedAmountAvp();

            List<Avp> used_amt_avp_list = used_amount_avp.getDataAsGroup();

            event.addParameter("UsedAmountCode", used_amt_avp_list.get(1).getAsInt());

            try {
                List<Avp> amountParts = used_amt_avp_list.get(0).getDataAsGroup();

                // The raw long is stored first so that it remains if the second part cannot be
                // read. When the second part is readable, the same key is given the UnitValue
                // double built from both parts.
                long value = amountParts.get(0).getAsLong();
                int mantissa = 0;
                event.addParameter("UsedAmountValue", value);

                // If the nested group has only one element, get(1) throws before this test can
                // run, and the inner catch keeps the raw value.
                if ((amountParts.get(1) != null)) {
                    mantissa = amountParts.get(1).getAsInt();
                    UnitValue unit = new UnitValue(value, mantissa);
                    event.addParameter("UsedAmountValue", unit.getAsDouble());
                }
            } catch (Exception e) {
                // the value parts are optional; keep whatever was added so far
            }

        } catch (Exception e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("UsedAmount").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("Used Amount AVP Exception :" + e);
                }
            }
        }
        
        try {
            // Read exactly like the used amount above, using the same positions, under the
            // Deducted* parameter names.
            Avp deducted_amount_avp = aca.getDeductedAmountAvp();
            
            List<Avp> ded_amt_avp_list = deducted_amount_avp.getDataAsGroup();

            event.addParameter("DeductedAmountCode", ded_amt_avp_list.get(1).getAsInt());

            try {
                List<Avp> amountParts = ded_amt_avp_list.get(0).getDataAsGroup();

                long value = amountParts.get(0).getAsLong();
                int mantissa = 0;
                event.addParameter("DeductedAmountValue", value);

                if ((amountParts.get(1) != null)) {
                    mantissa = amountParts.get(1).getAsInt();
                    UnitValue unit = new UnitValue(value, mantissa);
                    event.addParameter("DeductedAmountValue", unit.getAsDouble());
                }
            } catch (Exception e) {
                // the value parts are optional; keep whatever was added so far
            }

        } catch (Exception e) {
            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("DeductedAmount").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("Deducted Amount AVP Exception :" + e);
                }
            }
        }

        try {
            // Follows the same -1 rule as the record number.
            if (aca.getFinalUnitIndication() > -1)
                event.addParameter("FinalUnitIndication", aca.getFinalUnitIndication() + "");
        } catch (AvpDataException e) {

            if (null != debugBuffer) {
                if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                    debugBuffer.append("FinalUnitIndication").append(DEBUGSEPARATOR);
                } else {
                    myLogger.finer("FinalUnitIndication Exception :" + e);
                }
            }
        }

		try {
			// Any exception here is dropped without a debug entry, and the parameter is simply not
			// added.
			if (aca.getResultReasonCode() > -1)
				event.addParameter("ResultReasonCode", aca.getResultReasonCode() + "");
		} catch (Exception ee) {
		}
        // avps is reused for the 801, 802 and dedicated-account groups; subAvps holds the children
        // of each 804 or 805 group.
        List<Avp> avps = null;
        List<Avp> subAvps = null;
        try {
            // Balance groups are looked up by code in the raw message. A null message or a missing
            // 801 group logs the "Ignoring" line and adds nothing.
            if (aca.getDiameterMessage() != null && aca.getDiameterMessage().getAvp(ACCOUNT_VALUE_BEFORE_CALL) != null) {
                avps = aca.getDiameterMessage().getAvp(ACCOUNT_VALUE_BEFORE_CALL).getDataAsGroup();

                try {
                    // Value and currency have separate catches, so a group with a Unit-Value but
                    // no currency still yields the value parameter. The currency int is stored as
                    // a string, and the value as the text of a double.
                    event.addParameter("AccountValueBeforeCallValue", String.valueOf(getUnitValue(avps)));
                } catch (Exception e) {
                    if (shallBeLogged) {
                        myLogger.finer("Unable to get the Accounting-Value-Before-Call-Unit-Value" + e);
                    }
                }

                try {
                    event.addParameter("AccountValueBeforeCallCurrency", getCurrencyFromList(avps) + "");
                } catch (Exception e) {
                    if (shallBeLogged) {
                        myLogger.finer("Unable to get the Accounting-Value-Before-Call-Currency: " + e);
                    }
                }
            } else {
                // Not gated by shallBeLogged; Logger.finer itself discards the message when FINER
                // is off.
                myLogger.finer("Unable to find optional AVP group (801). Ignoring.");
            }
        } catch (Exception e) {
            if (shallBeLogged) {
                myLogger.finer("Unable to get AVP group (801): " + e);
            }
        }

        try {
            // Same handling as the 801 group, applied to the after-call balance.
            if (aca.getDiameterMessage() != null && aca.getDiameterMessage().getAvp(ACCOUNT_VALUE_AFTER_CALL) != null) {
                avps = aca.getDiameterMessage().getAvp(ACCOUNT_VALUE_AFTER_CALL).getDataAsGroup();

                try {
                    event.addParameter("AccountValueAfterCallValue", String.valueOf(getUnitValue(avps)));
                } catch (Exception e) {
                    if (shallBeLogged) {
                        myLogger.finer("Unable to get the Accounting-Value-After-Call-Unit-Value: " + e);
                    }
                }

                try {
                    event.addParameter("AccountValueAfterCallCurrency", getCurrencyFromList(avps) + "");
                } catch (Exception e) {
                    if (shallBeLogged) {
                        myLogger.finer("Unable to get the Accounting-Value-After-Call-Currency: " + e);
                    }
                }
            } else {
                myLogger.finer("Unable to find optional AVP group (802). Ignoring.");
            }
        } catch (Exception e) {
            if (shallBeLogged) {
                myLogger.finer("Unable to get AVP group (802): " + e);
            }

        }

        try {
            // Throws AvpDataException when the message is null or has no 808 AVPs. That lands in
            // the catch at the end of this block, which only logs.
            List<Avp> dedicatedAccountInfoList = getDedicatedAccountInfoDList(aca.getDiameterMessage());

            // Accumulators joined with ";" across all dedicated-account groups. For example, ids 5
            // and 7 give "5;7", and before-call values 12.5 and 3.0 give "12.5;3.0".
            String DedicatedAccountId = "";
            String DedicatedAccountBeforeCallValue = "";
            String DedicatedAccountBeforeCallCurrency = "";
            String DedicatedAccountAfterCallValue = "";
            String DedicatedAccountAfterCallCurrency = "";

            // Each 808 group is scanned child by child. Codes 803, 804 and 805 are each tested on
            // every child, so their order inside the group does not matter.
            for (int cnt = 0; cnt < dedicatedAccountInfoList.size(); cnt++) {
                avps = dedicatedAccountInfoList.get(cnt).getDataAsGroup();
                for (int i = 0; i < avps.size(); i++) {
                    Avp tmpAvp = avps.get(i);
                    if (tmpAvp.getAvpCode() == DEDICATED_ACCOUNT_VALUE_BEFORE_CALL) {
                        try {
                            subAvps = tmpAvp.getDataAsGroup();
                            try {
                                // The first append is detected by reference equality with the
                                // initial literal, which holds only while nothing has been
                                // appended. Every later append adds the ";" separator.
                                if (DedicatedAccountBeforeCallValue == "") {
                                    DedicatedAccountBeforeCallValue = DedicatedAccountBeforeCallValue + String.valueOf(getUnitValue(subAvps));
                                } else {
                                    DedicatedAccountBeforeCallValue = DedicatedAccountBeforeCallValue + ";" + String.valueOf(getUnitValue(subAvps));
                                }
                            } catch (Exception e) {
                                if (shallBeLogged) {
                                    myLogger.finer("Unable to get the Dedicated-Account-Value-Before-Call-Unit-Value: " + e);
                                }
                            }

                            try {
                                if (DedicatedAccountBeforeCallCurrency == "") {
                                    DedicatedAccountBeforeCallCurrency = DedicatedAccountBeforeCallCurrency + getCurrencyFromList(subAvps);
                                } else {
                                    DedicatedAccountBeforeCallCurrency = DedicatedAccountBeforeCallCurrency + ";" + getCurrencyFromList(subAvps);
                                }
                            } catch (Exception e) {
                                if (shallBeLogged) {
                                    myLogger.finer("Unable to get the  Dedicated-Account-Value-Before-Call--Currency: " + e);
                                }
                            }
                        } catch (Exception e) {
                            if (shallBeLogged) {
                                myLogger.finer("Unable to get AVP group (804): " + e);
                            }
                        }
                    }

                    if (tmpAvp.getAvpCode() == DEDICATED_ACCOUNT_VALUE_AFTER_CALL) {
                        try {
                            subAvps = tmpAvp.getDataAsGroup();
                            try {
                                if (DedicatedAccountAfterCallValue == "") {
                                    DedicatedAccountAfterCallValue = DedicatedAccountAfterCallValue + String.valueOf(getUnitValue(subAvps));
                                } else {
                                    DedicatedAccountAfterCallValue = DedicatedAccountAfterCallValue + ";" + String.valueOf(getUnitValue(subAvps));
                                }
                            } catch (Exception e) {
                                if (shallBeLogged) {
                                    myLogger.finer("Unable to get the Dedicated-Account-Value-After-Call-Unit-Value: " + e);
                                }
                            }

                            try {
                                if (DedicatedAccountAfterCallCurrency == "") {
                                    DedicatedAccountAfterCallCurrency = DedicatedAccountAfterCallCurrency + getCurrencyFromList(subAvps);
                                } else {
                                    DedicatedAccountAfterCallCurrency = DedicatedAccountAfterCallCurrency + ";" + getCurrencyFromList(subAvps);
                                }
                            } catch (Exception e) {
                                if (shallBeLogged) {
                                    myLogger.finer("Unable to get the  Dedicated-Account-Value-After-Call--Currency: " + e);
                                }
                            }
                        } catch (Exception e) {
                            if (shallBeLogged) {
                                myLogger.finer("Unable to get AVP group (805): " + e);
                            }
                        }
                    }

                    if (tmpAvp.getAvpCode() == DEDICATED_ACCOUNT_ID) {
                        try {
                            // The id is appended as a decimal int, for example "5" and then ";7".
                            int dedicatedAccountId = tmpAvp.getAsInt();
                            try {
                                if (DedicatedAccountId == "") {
                                    DedicatedAccountId = DedicatedAccountId + dedicatedAccountId;
                                } else {
                                    DedicatedAccountId = DedicatedAccountId + ";" + dedicatedAccountId;
                                }
                            } catch (Exception e) {
                                if (shallBeLogged) {
                                    myLogger.finer("Unable to get the  Dedicated-Account-Id: " + e);
                                }
                            }
                        } catch (Exception e) {
                            if (shallBeLogged) {
                                myLogger.finer("Unable to get the  Dedicated-Account-Id: " + e);
                            }
                        }
                    }
                }
            }
            // Only non-empty accumulators become parameters, so a message without readable
            // dedicated-account data adds none of these five keys.
            if (DedicatedAccountId != null && !DedicatedAccountId.equals(""))
                event.addParameter("DedicatedAccountID", DedicatedAccountId);
            if (DedicatedAccountBeforeCallValue != null && !DedicatedAccountBeforeCallValue.equals(""))
                event.addParameter("DedicatedAccountValueBeforeCallValue", DedicatedAccountBeforeCallValue);
            if (DedicatedAccountBeforeCallCurrency != null && !DedicatedAccountBeforeCallCurrency.equals(""))
                event.addParameter("DedicatedAccountValueBeforeCallCurrency", DedicatedAccountBeforeCallCurrency);
            if (DedicatedAccountAfterCallValue != null && !DedicatedAccountAfterCallValue.equals(""))
                event.addParameter("DedicatedAccountValueAfterCallValue", DedicatedAccountAfterCallValue);
            if (DedicatedAccountAfterCallCurrency != null && !DedicatedAccountAfterCallCurrency.equals(""))
                event.addParameter("DedicatedAccountValueAfterCallCurrency", DedicatedAccountAfterCallCurrency);

        } catch (Exception e) {
            if (shallBeLogged) {
                myLogger.finer("Unable to get the  Dedicated-Account-Information grouped AVP: " + e);
            }
        }

        // Written once per call with every name collected above, for example "OriginRealm |
        // UserName | ".
        if (null != debugBuffer && debugBuffer.length() > 0) {
            myLogger.finer("The following AVPs were not present in the ACA: " + debugBuffer.toString());
        }

        return event;
    }

    /**
     * Mirrors the inline handlers. With a buffer, absent-AVP names are collected and "Exception
     * caught" errors are logged.
     */
    private void log(String accountingrecordnumberStr, StringBuilder debugBuffer, Exception e) {
        if (null != debugBuffer) {
            if (e.toString().indexOf(EXCEPTION_CAUGHT) < 0) {
                debugBuffer.append(accountingrecordnumberStr).append(DEBUGSEPARATOR);
            } else {
                myLogger.finer(accountingrecordnumberStr + " Exception :" + e);
            }
        }
    }

    /**
     * Returns the first child with code CURRENCY as an int. An empty list, or one without that
     * code, throws, and the callers' catches then skip the parameter.
     */
    private static int getCurrencyFromList(List<Avp> avps) throws AvpDataException, Exception {

        for (int i = 0; i < avps.size(); i++) {
            Avp tmpAvp = avps.get(i);
            if (tmpAvp.getAvpCode() == CURRENCY)
                return tmpAvp.getAsInt();
        }
        throw new Exception("Unable to get the Currency from the Avps.");

    }

    /**
     * Converts the first UNIT_VALUE child to a double through UnitValue, and later matches are
     * ignored. If no child matches, it throws so the caller skips the value.
     */
    private static double getUnitValue(List<Avp> avps) throws AvpDataException, Exception {

        for (int i = 0; i < avps.size(); i++) {
            Avp tmpAvp = avps.get(i);

            if (tmpAvp.getAvpCode() == UNIT_VALUE) {
                UnitValue unit = new UnitValue(tmpAvp);
                return unit.getAsDouble();
            }
        }

        throw new Exception("Unable to get the Unit-Value from the Avps.");

    }

    /**
     * Returns every Dedicated-Account-Information AVP of the message, in the order getAvps gives
     * them. Each one is passed through the Avp constructor before being added to a new list.
     */
    public List<Avp> getDedicatedAccountInfoDList(DiameterMessage msgM) throws AvpDataException {
        Avp[] myDedicatedAccountInfoAvps;
        try {

            // A NullPointerException, such as one from a null message, becomes the "not found"
            // AvpDataException. Any other failure is wrapped in a message that contains "Exception
            // caught".
            myDedicatedAccountInfoAvps = msgM.getAvps(DEDICATED_ACCOUNT_INFORMATION);
        } catch (NullPointerException e) {

            throw new AvpDataException("No Dedicated-Account-Information Avps found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught while fetching Dedicated-Account-Information : " + e);
        }
        // A null array means there is no such AVP. An empty array gives an empty list, for which
        // createEvent's loop adds nothing.
        if (myDedicatedAccountInfoAvps == null) {
            throw new AvpDataException("No Dedicated-Account-Information Avps found");
        } else {
            List<Avp> DedicatedAccountInfoList = new LinkedList<Avp>();

            for (int i = 0; i < myDedicatedAccountInfoAvps.length; i++) {
                Avp avp = new Avp(myDedicatedAccountInfoAvps[i]);
                DedicatedAccountInfoList.add(avp);
            }

            return DedicatedAccountInfoList;
        }
    }
}
