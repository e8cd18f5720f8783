/*
 * Converts between the named parameters of a MapEvent and Diameter accounting requests and
 * answers, in both directions. eventToAcr builds an SCAPAcr from event parameters, and acrToEvent
 * goes the other way by walking the request's AVPs. eventToAca fills an SCAPAca from event
 * parameters, and acaToEvent copies an answer's fields back into the event, including the
 * account-value groups and the dedicated-account groups. Most fields are converted inside their
 * own try block, so a missing or malformed value is logged at FINER and skipped while the other
 * fields still go through. The finer helpers keep logging working when the logger is null.
 */
package cmg.stdapp.diameterscap.r3;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.EventTimestampAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Time;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static methods and two constant strings, with no instance state, so calls from
 * several threads share nothing here except the MapEvent and messages that the callers pass in.
 */
public class RequestResponseHandler
{
    /** EndToEndId parameter sent from the map event to SCAP. */
    private static final String DIAMETERENDTOENDID = "EndToEndId";

    /** This is the keyword we looked for in DIAMETERENDTOENDID to enable transfer of the End to End Identifier. */
    private static final String DIAMETERENDTOENDIDENABLE = "yes";

    /**
     * Process the event and fill in the available information - could be that
     * all are not present.
     * 
     * @param req
     * @param event
     * @param serviceParameterInfo 
     * @param logger 
     * @return Initial ACR
     * @throws Exception 
     */
    public static SCAPAcr eventToAcr(DiameterRequest req, MapEvent event, List<Integer> serviceParameterInfo, Logger logger) throws Exception
    {
        // Create the acr
        String subscriptionData = RequestResponseHandler.getSubscriptionData(event);
        // If SubscriptionIDData or SubscriptionIDType is missing, or the type is not a decimal
        // integer, the exception goes straight out of eventToAcr and no ACR is built, so these two
        // parameters are the method's hard preconditions.
        int subscriptionIdType = RequestResponseHandler.getSubscriptionIdType(event);
        // The constructor already receives the subscription data and type; the Subscription-Id
        // block further down sets them again from the same two parameters.
        SCAPAcr acr = new SCAPAcr(req, subscriptionData, subscriptionIdType);
        
        // Temp variable
        Object paramValue = null;

        // Transfer of the End to End Identifier from the question to the answer.
        
        Object endToEndIdParameter = event.getParameter(DIAMETERENDTOENDID);
        // When the event has no EndToEndId parameter, neither the ACR header nor the event is
        // touched, and the request keeps whatever end-to-end id it already carries.
        if (endToEndIdParameter != null)
        {
            // isEndToEndIdSet records whether the event supplied a usable id; when it stays false,
            // the else branch below copies the ACR's own id into the event instead.
            int endToEndId = 0;
            boolean isEndToEndIdSet = false;
            
            // This can be a Number
            if (endToEndIdParameter instanceof Number)
            {
                // Number.intValue keeps only the low 32 bits, so a Long of 4294967295 becomes -1
                // in the header, and the mask further down turns it back into 4294967295 for the
                // event.
                endToEndId = ((Number) endToEndIdParameter).intValue();
                isEndToEndIdSet = true;
            }
            
            // Or a String
            else
            {
                // The word yes, in any letter case, means the event asks for the id without giving
                // one, so the parse is skipped and the flag stays false.
                String endToEndIdParemeterString;
                
                // If not set to yes, it should be a number
                if (!DIAMETERENDTOENDIDENABLE.equalsIgnoreCase(endToEndIdParemeterString = endToEndIdParameter.toString()))
                {
                    try
                    {
                        // The string is parsed as a long and then narrowed, which lets unsigned
                        // decimals above 2147483647 through. For example, "3000000000" becomes
                        // -1294967296 in the header and 3000000000 again after masking. "-5"
                        // becomes -5, which masks to 4294967291.
                        endToEndId = (int) Long.parseLong(endToEndIdParemeterString);
                        isEndToEndIdSet = true;
                    }
                    
                    // Not a number: it stays unset
                    catch (NumberFormatException nfe)
                    {
                        // A failed parse only warns. The flag stays false, so the else branch
                        // replaces the bad string in the event with the ACR's existing id.
                        logger.warning("Bad parameter value "+DIAMETERENDTOENDID+": \""+endToEndIdParemeterString+"\"");
                    }
                }
            }
            
            // Do set the End to End Identifier in the ACR
            if (isEndToEndIdSet)
            {
                // Diagnostic
                if (finer(logger))
                {
                    finer(logger, "Setting End-to-End Identifier in ACR: "+endToEndId);
                }
                
                // Set Identifier in the ACR
                acr.getDiameterMessage().setEndId(endToEndId);
                
                // Put the correct value in the MapEvent
                // note: endToEndId is between -2^31 and 2^31-1 i.e. -2147483648 and 2147483647
                // the event gets the unsigned value between 0 and 4294967295
                endToEndIdParameter = endToEndId & 0xFFFFFFFFL;

                // The event's parameter is replaced with a Long from 0 to 4294967295, whether the
                // input was a Number or a String, so readers of the event always see the unsigned
                // form.
                event.addParameter(DIAMETERENDTOENDID, endToEndIdParameter);
            }
            
            // Else take it from acr and do put it back in the event
            else
            {
                // Get value
                endToEndId = acr.getDiameterMessage().getEndId();
                // Put the correct value
                // note: endToEndId is between -2^31 and 2^31-1 i.e. -2147483648 and 2147483647
                // the event gets the unsigned value between 0 and 4294967295
                endToEndIdParameter = endToEndId & 0xFFFFFFFFL;
                // Diagnostic
                if (finer(logger))
                {
                    // This branch runs for yes and for unparsable strings alike. The request's
                    // existing id is written back unsigned; for example, a header value of -1 is
                    // stored in the event as 4294967295.
                    finer(logger, "Getting End-to-End Identifier parameter from ACR: "+endToEndId);
                }
                // Put it back in mapevent
                event.addParameter(DIAMETERENDTOENDID, endToEndIdParameter);
            }
        }
        
        // Requested Service Units
        try
        {
            // A missing RequestedUnitType or RequestedUnitValue makes toString throw a
            // NullPointerException; the catch below then skips the requested unit entirely.
            int type = Integer.parseInt(event.getParameter("RequestedUnitType").toString()); 
            double value = Double.parseDouble(event.getParameter("RequestedUnitValue").toString()); 
            
            // If currency type
            if (type == 3)
            {
                // Type 3 also needs RequestedCurrencyCode. If that code is missing or not an
                // integer, the unit is dropped altogether rather than added without a currency.
                acr.addRequestedServiceUnit(new Unit(type, value, Integer.parseInt(event.getParameter("RequestedCurrencyCode").toString())));
            }
            
            // Else add a unit with no currency information
            else
            {
                // For any type other than 3, a RequestedCurrencyCode in the event is ignored.
                acr.addRequestedServiceUnit(new Unit(type, value));
            }
        }
        catch (Exception e)
        {
            // Failures are only logged at FINER, and the method goes on to the next field, so the
            // ACR is still returned without a requested unit.
            if (finer(logger))
            {
                 finer(logger, "Error parsing RequestedUnitType", e);
            }
        }
        
        // Service Parameter Info
        try
        {
            // Each configured integer n is looked up as ServiceParameterInfo_n, so a list of [1,
            // 5] reads ServiceParameterInfo_1 and ServiceParameterInfo_5, and event parameters
            // with other numbers are ignored. A null list throws here and is caught before
            // anything is added. acrToEvent writes names in the same form.
            for (Integer paramInfo: serviceParameterInfo)
            {
                String paramName = "ServiceParameterInfo_" + paramInfo;
                Object value = event.getParameter(paramName);
                // Absent entries are skipped without logging. Because the try wraps the whole
                // loop, an exception on one entry also stops the entries after it.
                if (value != null)
                {
                    acr.addServiceParameterInfo(new ServiceParameterInfo(paramInfo.intValue(), value.toString()));
                }
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing ServiceParameterInfo", e);
            }
        }
        
        // Used Service Units
        try
        {
            // Follows the same rules as the requested unit above: both parameters are required,
            // type 3 also needs UsedCurrencyCode, and any failure leaves no used unit on the ACR.
            int type = Integer.parseInt(event.getParameter("UsedUnitType").toString()); 
            double value = Double.parseDouble(event.getParameter("UsedUnitValue").toString()); 
            
            // If currency type
            if (type == 3)
            {
                acr.addUsedServiceUnit(new Unit(type, value, Integer.parseInt(event.getParameter("UsedCurrencyCode").toString())));
            }
            
            // Else add a unit with no currency information
            else
            {
                acr.addUsedServiceUnit(new Unit(type, value));
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing UsedUnitType", e);
            }
        }
        
        // Abnormal Termination Reason
        try 
        {
            // A null value only produces a FINER message. A value that is not a decimal integer
            // throws NumberFormatException, which the catch below logs.
            Object value = event.getParameter("AbnormalTerminationReason"); 
            if (value != null)
            {
                acr.setAbnormalTerminationReason(Integer.parseInt(value.toString()));
            }
            else
            {
                if (finer(logger))
                {
                     finer(logger, "Exception while setting AbnormalTerminationReason");
                }
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Exception while setting AbnormalTerminationReason", e);
            }
        }
        
        // Accounting Correlation ID
        try
        {
            // paramValue is a shared scratch variable that each block reassigns. String.valueOf
            // accepts whatever object type the event holds.
            if ((paramValue = event.getParameter("AccountingCorrelationID")) != null)
            {
                acr.setAccountingCorrelationId(String.valueOf(paramValue));
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing AccountingCorrelationID", e);
            }
        }
        
        // Additional Info
        try
        {
            if ((paramValue = event.getParameter("AdditionalInfo")) != null)
            {
                acr.setAdditionalInfo(String.valueOf(paramValue));
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing AdditionalInfo", e);
            }
        }
        
        // Event time stamp
        try
        {
            // The toString of EventTimeStamp must be a plain decimal long. acrToEvent stores this
            // parameter as the object it gets from the timestamp, and it is read back here through
            // that object's toString.
            acr.setEventTimeStamp(Long.parseLong(event.getParameter("EventTimeStamp").toString()));
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing EventTimeStamp", e);
            }
        }
        
        // Original Subscription ID
        try
        {
            // Both OriginalSubscriptionID and OriginalSubscriptionIDType must be present, and the
            // type must be an integer; if either fails, no original subscription is set.
            acr.setOriginalSubscriptionId(new SubscriptionId(event.getParameter("OriginalSubscriptionID").toString(), Integer.parseInt(event.getParameter("OriginalSubscriptionIDType").toString())));
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing OriginalSubscriptionID", e);
            }
        }
        
        // Requested Action (AVP 615)
        try
        {
            // Like the three blocks that follow, this needs a decimal integer string. An absent
            // parameter throws NullPointerException on toString, and that failure is logged at
            // FINER like a parse error.
            acr.setRequestedAction(Integer.parseInt(event.getParameter("RequestedAction").toString()));
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing RequestedAction", e);
            }
        }
        
        // Accounting-Interim-Interval (AVP 482)
        try
        {
            // The interval is parsed with Integer.parseInt, so a value such as "60.0" fails and
            // leaves the interval unset.
            acr.setAccountingInterimInterval(Integer.parseInt(event.getParameter("AccountingInterimInterval").toString()));
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing AccountingInterimInterval", e);
            }
        }
        
        // Accounting Record Number (AVP 485)
        try
        {
            // Record numbers above 2147483647 fail to parse and are skipped, because the parse is
            // to int rather than long.
            acr.setAccountingRecordNumber(Integer.parseInt(event.getParameter("AccountingRecordNumber").toString()));
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing AccountingRecordNumber", e);
            }
        }
        
        // Accounting Record Type (AVP 480)
        try
        {
            // Reaches the ACR only when the event holds a parseable integer; otherwise the ACR
            // keeps what its constructor gave it.
            acr.setAccountingRecordType(Integer.parseInt(event.getParameter("AccountingRecordType").toString()));
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing AccountingRecordType", e);
            }
        }
        
        // Destination Realm (AVP 283)
        try
        {
            if ((paramValue = event.getParameter("DestinationRealm")) != null)
            {
                // As with the other string AVPs here, only presence is checked; an empty string is
                // passed to the ACR as it is.
                acr.setDestinationRealm(String.valueOf(paramValue));
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing DestinationRealm", e);
            }
        }
        
        // Origin Host ID (AVP 264)
        try
        {
            if ((paramValue = event.getParameter("OriginHostID")) != null)
            {
                // OriginHostID in the event feeds the Origin-Host AVP; acrToEvent writes the same
                // parameter name from AVP 264.
                acr.setOriginHostId(String.valueOf(paramValue));
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing OriginHostID", e);
            }
        }
        
        // Origin Realm (AVP 296)
        try
        {
            if ((paramValue = event.getParameter("OriginRealm")) != null)
            {
                acr.setOriginRealm(String.valueOf(paramValue));
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing OriginRealm", e);
            }
        }
        
        // Origin State ID (AVP 278)
        try
        {
            if ((paramValue = event.getParameter("OriginStateID")) != null)
            {
                // OriginStateID is passed on as a string even though acrToEvent produces it from
                // an integer AVP; any conversion happens inside the setter.
                acr.setOriginStateId(String.valueOf(paramValue));
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing OriginStateID", e);
            }
        }
        
        // Session-ID (AVP 263)
        try
        {
            if ((paramValue = event.getParameter("SessionID")) != null)
            {
                // SessionID is optional here. The subscription parameters are the only ones whose
                // absence stops the build.
                acr.setSessionId(String.valueOf(paramValue));
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing SessionID", e);
            }
        }
        
        // Subscription-Id (AVP 553)
        try
        {
            // Both parameters were already checked by the constructor helpers, so this normally
            // succeeds and sets the same subscription again.
            acr.setSubscriptionId(new SubscriptionId(event.getParameter("SubscriptionIDData").toString(), Integer.parseInt(event.getParameter("SubscriptionIDType").toString())));
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing SubscriptionIDData", e);
            }
        }
        
        // User name (AVP 1)
        try
        {
            if ((paramValue = event.getParameter("UserName")) != null)
            {
                acr.setUserName(String.valueOf(paramValue));
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                 finer(logger, "Error parsing UserName", e);
            }
        }

        // The ACR is returned even when every optional block failed; only the subscription
        // preconditions and the constructor can make this method throw.
        return acr;
    }

    /**
     * Convert a MapEvent into a ACA
     * 
     * @param answer
     * @param event
     * @param logger 
     */
    public static void eventToAca(DiameterAnswer answer, MapEvent event, Logger logger) throws BadMessageException
    {
        // Parse the answer according to specifications.
        SCAPAca aca = new SCAPAca(answer.getDiameterMessage(), -1);

        // Set Granted-Service-Unit-list
        Object obj = event.getParameter("GrantedUnitType");
        // The granted unit is built only when GrantedUnitType is present; otherwise the ACA keeps
        // no granted list from this method.
        if (obj != null)
        {
            try
            {
                // getInteger and getDouble accept either a Number or a numeric string. Any
                // exception while building the unit, such as a non-numeric value, drops the whole
                // granted list.
                Unit unit = new Unit(getInteger(obj),
                                     getDouble(event.getParameter("GrantedUnitValue")),
                                     getInteger(event.getParameter("GrantedUnitCurrency")));
                
                // Arrays.asList gives a fixed-size list holding exactly one unit, which is the
                // only shape this method ever produces.
                List<Unit> units = Arrays.asList(unit);
                aca.setGrantedServiceUnitList(units);
            }
            catch (Exception e)
            {
                if (finer(logger))
                {
                    finer(logger, "Grantedunitlist Exception: " + e.getMessage(), e);
                }
            }
        }
        
        // Set Result-code ,
        try
        {
            // An absent ReturnCode makes getInteger return null. Any exception from the setter is
            // caught, and the answer is left without a result code set here.
            aca.setResultCode(getInteger(event.getParameter("ReturnCode")));
        }
        catch(Exception e)
        {
            if (finer(logger))
            {
                finer(logger, "No ReturnCode found in the returning Map Event to SCAP Diameter, thus ReturnCode set to 5002(UNKNOWN SESSION) as default");
            }   
        }

        // Set Session-Id, Accounting-Record-Type
        // and Accounting-Record-Number
        try
        {
            // If SessionID is absent, toString throws a NullPointerException and the session id is
            // not set; this does not stop the later fields.
            aca.setSessionId(event.getParameter("SessionID").toString());
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                finer(logger, "SessionID Exception :" + e, e);
            }
        }
        
        // Try to set the Vendor-Specific-Application-Id
        obj = event.getParameter("VendorID");
        // The application id is set only when VendorID exists. Both application ids come from
        // their own parameters, which acrToEvent always fills, defaulting them to "0".
        if (obj != null)
        {
            try
            {
                // A non-numeric value in any of the three parameters throws inside getInteger, and
                // none of the Vendor-Specific-Application-Id is set.
                aca.setVendorSpecificApplicationId(new ApplicationId(getInteger(obj), getInteger(event.getParameter("AccountingApplicationID")), getInteger(event.getParameter("AuthenticationApplicationID"))));
            }
            catch (Exception e)
            {
                if (finer(logger))
                {
                    finer(logger, "Vendorspecific Exception :" + e, e);
                }
            }
        }
        
        // Try to set the Origin-Realm
        try
        {
            // A missing OriginRealm is logged at WARNING with the session id for context, unlike
            // the other fields here, which log only at FINER.
            if(event.getParameter("OriginRealm") == null)
            {
                logger.warning("[Session Id="+event.getParameter("SessionID") + "] " + "OriginRealm" + " not found in mapevent.");
            }
            else
            {
                aca.setOriginRealm(event.getParameter("OriginRealm").toString());
            }            
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                finer(logger, "OriginRealm Exception :" + e, e);
            }
        }
        // There is no presence check here, so a missing AccountingRecordType reaches the setter as
        // null, and any exception is caught and logged.
        try
        {
            aca.setAccountingRecordType(getInteger(event.getParameter("AccountingRecordType")));
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                finer(logger, "AccountRecordType Exception :" + e, e);
            }
        }
        // Like the record type, the record number is passed as the Integer returned by getInteger,
        // and failures only log.
        try
        {
            aca.setAccountingRecordNumber(getInteger(event.getParameter("AccountingRecordNumber")));
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                finer(logger, "AccountingRecordNumber Exception :" + e, e);
            }
        }
        
        // Try to set the User-Name
        obj = event.getParameter("UserName");
        // The user name is passed through its toString, so a non-string object in the event still
        // produces a value.
        if (obj != null)
        {
            try
            {
                aca.setUserName(obj.toString());
            }
            catch (Exception e)
            {
                if (finer(logger))
                {
                    finer(logger, "UserName Exception :" + e, e);
                }
            }
        }
        
        // Try to set the Accounting-RADIUS-Session-Id
        obj = event.getParameter("AccountingRadiusSessionID");
        // This is skipped when the parameter is absent; acrToEvent fills it from AVP 44 and
        // acaToEvent fills it from the answer.
        if (obj != null)
        {
            try
            {
                aca.setAccountingRADIUSSessionId(obj.toString());
            }
            catch (Exception e)
            {
                if (finer(logger))
                {
                    finer(logger, "AccountingRadiusSessionID Exception :" + e, e);
                }
            }
        }

        // The parameter is read twice, once for the check and once for the value; both reads must
        // see the same value.
        if (event.getParameter("AccountingInterimInterval") != null)
        {
            try
            {
                aca.setAccountingInterimInterval( getInteger( event.getParameter( "AccountingInterimInterval" )));
            }
            catch (Exception e)
            {
                if (finer(logger))
                {
                    finer(logger, "AccountingInterrimInterval Exception :" + e, e);
                }
            }
        }

        // Set subscription id
        if (event.getParameter("SubscriptionIDData") != null)
        {
            // The type must also be present and numeric; otherwise getInteger or the
            // SubscriptionId constructor throws and no subscription id is set on the answer.
            try
            {
                aca.setSubscriptionId(new SubscriptionId(event.getParameter("SubscriptionIDData").toString(), getInteger(event.getParameter("SubscriptionIDType"))));
            }
            catch (Exception e)
            {
                if (finer(logger))
                {
                    finer(logger, "Subscrition Exception :" + e, e);
                }
            }
        }
        
        // Set Cost-Information
        if (event.getParameter("CostInformation") != null)
        {
            try
            {
                // The cost value and its currency are used together; a missing currency yields
                // null from getInteger, and any exception leaves the cost unset.
                aca.setCostInformation(new CostInformationAvp(getDouble(event.getParameter("CostInformation")), getInteger(event.getParameter("CostInformationCurrency"))));
            }
            catch (Exception e)
            {
                if (finer(logger))
                {
                    finer(logger, "CostInformation Exception :" + e, e);
                }
            }
        }

        // Set Deducted-Amount
        obj = event.getParameter("DeductedAmountValue");
        if (obj != null)
        {
            try
            {
                // The amount is passed as a double value plus a code taken from
                // DeductedAmountCode; the currency code parameter is named differently from the
                // one used for cost information.
                aca.setDeductedAmount( getDouble(obj), 
                		 getInteger(event.getParameter("DeductedAmountCode")));
            }
            catch(Exception e)
            {
                if (finer(logger))
                {
                    finer(logger, "DeductedAmountValue Exception :" + e, e);
                }
            }
        }

        // Set Used-Amount
        obj = event.getParameter("UsedAmountValue");
        if (obj != null)
        {
            try
            {
                // This mirrors the deducted amount, with the value read from UsedAmountValue and
                // the code from UsedAmountCode.
                aca.setUsedAmount(getDouble(obj), getInteger(event.getParameter("UsedAmountCode")));
            }
            catch(Exception e)
            {
                if (finer(logger))
                {
                    finer(logger, "UsedAmountValue Exception :" + e, e);
                }
            }
        }
        
        // Set final-unit-indication
        obj = event.getParameter("FinalUnitIndication");
        if (obj != null)
        {
            try
            {
                // Accepts a Number or an integer string; a failure is only logged.
                aca.setFinalUnitIndication(getInteger(obj));
            }
            catch(Exception e)
            {
                if (finer(logger))
                {
                    finer(logger, "FinalUnitIndication Exception :" + e, e);
                }
            }
        }

        // Set result-reason-code
        obj = event.getParameter("ResultReasonCode");
        if (obj != null)
        {
            try
            {
                // The last field set. Every field above is independent, so an exception in one
                // never stops the ones after it.
                aca.setResultReasonCode(getInteger(obj));
            }
            catch(Exception e)
            {
                if (finer(logger))
                {
                    finer(logger, "ResultReasonCode Exception :" + e, e);
                }
            }
        }
    }

    /**
     * Returns null for null, converts any Number directly, and otherwise parses toString, so "2.5"
     * gives 2.5. A non-numeric string throws NumberFormatException to the caller's catch.
     */
    private static Double getDouble(Object obj)
    {
        if(obj == null)
        {
            return null;
        }
        else if(obj instanceof Number)
        {
            return ((Number) obj).doubleValue();
        }
        return Double.parseDouble(obj.toString());
    }

    /**
     * Number.intValue truncates, so Double 7.9 gives 7 and Long 4294967296 gives 0. A string such
     * as "7.9" is not accepted and throws NumberFormatException.
     */
    private static Integer getInteger(Object obj)
    {
        if(obj == null)
        {
            return null;
        }
        else if(obj instanceof Number)
        {
            return ((Number) obj).intValue();
        }
        return Integer.parseInt(obj.toString());
    }

    /**
     * Follows the same null, Number and string rules as getInteger, but widens to long, so
     * "3000000000" parses without overflow.
     */
    @SuppressWarnings("unused")
    private static Long getLong(Object obj)
    {
        if(obj == null)
        {
            return null;
        }
        else if(obj instanceof Number)
        {
            return ((Number) obj).longValue();
        }
        return Long.parseLong(obj.toString());
    }

    /**
     * Retrieve the subscription data from the mapEvent
     * 
     * @param event
     * @return SubscriptionData
     * @throws Exception 
     */
    private static final String getSubscriptionData(MapEvent event) throws Exception
    {
        // A missing parameter is reported as a plain Exception, which eventToAcr lets propagate to
        // its caller.
        Object subScriptionData = event.getParameter("SubscriptionIDData");
        
        if (subScriptionData == null)
        {
            throw new Exception("No parameter SubscriptionIDData specified");
        }
        
        return subScriptionData.toString();
    }
    
    /**
     * Retrieve the subscription id type from the mapEvent
     * 
     * @param event
     * @return SubscriptionIDType
     * @throws Exception 
     */
    private static final int getSubscriptionIdType(MapEvent event) throws Exception
    {
        Object subScriptionData = event.getParameter("SubscriptionIDType");
        
        if (subScriptionData == null)
        {
            throw new Exception("No parameter SubscriptionIDType specified");
        }
        
        // A non-integer type string throws NumberFormatException, which also leaves eventToAcr
        // without building an ACR.
        return Integer.parseInt(subScriptionData.toString());
    }

    /**
     * Convert an ACR into MapEvent
     * 
     * @param acr
     * @param event
     * @param logger
     * @return MapEvent
     */
    public static MapEvent acrToEvent(DiameterRequest acr, MapEvent event, Logger logger)
    {
        // Get the diameter message
        DiameterMessage msg = acr.getDiameterMessage();
        
        // AVPs are visited in message order, and codes not listed in the switch are ignored. A
        // code that occurs more than once writes the same parameters again, so the last occurrence
        // wins unless the case reads from the whole message.
        for (Avp avp: msg.getAvps())
        {
            // Each AVP is converted in its own try, so one badly encoded AVP skips only its own
            // parameters and is logged at WARNING.
            try
            {
                // Convert the avp to a map event
                switch (avp.getAvpCode())
                {
                    case 1: // User-Name
                    {
                        event.addParameter("UserName", avp.getAsUTF8String());
                        break;
                    }
                    
                    case 44: // AccountingRadiusSessionID
                    {
                        event.addParameter("AccountingRadiusSessionID", avp.getAsUTF8String());
                        break;
                    }
                    
                    case 50: // AccountingMultiSessionID
                    {
                        event.addParameter("AccountingMultiSessionID", avp.getAsUTF8String());
                        break;
                    }
                    
                    case 260: // Vendor-Specific-Application-Id
                    {
                        // All three parameters get "0" first, so each exists afterwards even if
                        // the group lacks that member.
                        event.addParameter("VendorID", "0");
                        event.addParameter("AccountingApplicationID", "0");
                        event.addParameter("AuthenticationApplicationID", "0");
                        
                        // Members with code 266 feed VendorID, 259 feed AccountingApplicationID
                        // and 258 feed AuthenticationApplicationID; any other member is ignored,
                        // and a repeated member overwrites the earlier one.
                        Object[] avpList = avp.getDataAsGroup().toArray();
                      
                        for (int i = 0; i < avpList.length; i++)
                        {
                            Avp vendorAvp = (Avp) avpList[i];
                          
                            if (vendorAvp.getAvpCode() == 266)
                            {
                                event.addParameter("VendorID", String.valueOf(vendorAvp.getAsInt()));
                            }
                            
                            else if (vendorAvp.getAvpCode() == 259)
                            {
                                event.addParameter("AccountingApplicationID", String.valueOf(vendorAvp.getAsInt()));
                            }
                            
                            else if (vendorAvp.getAvpCode() == 258)
                            {
                                event.addParameter("AuthenticationApplicationID", String.valueOf(vendorAvp.getAsInt()));
                            }
                        }
                        
                        break;
                    }
                    
                    case 263: // Session ID
                    {
                        event.addParameter("SessionID", avp.getAsUTF8String());
                        break;
                    }
                                            
                    case 264: // Origin-Host
                    {
                        event.addParameter("OriginHostID", avp.getAsUTF8String());
                        break;
                    }
                    
                    case 278: // Origin-State-ID
                    {
                        // Integer AVPs are stored as decimal strings, which is the form eventToAcr
                        // parses back with Integer.parseInt.
                        event.addParameter("OriginStateID", Integer.toString(avp.getAsInt()));
                        break;
                    }
                    
                    case 283: // Destination-Realm
                    {
                        event.addParameter("DestinationRealm", avp.getAsUTF8String());
                        break;
                    }
                    
                    case 287: // AccountingSubSessionID
                    {
                        // AVP 287 is read as a long, so values above 2147483647 keep their full
                        // size in the string.
                        event.addParameter("AccountingSubSessionID", Long.toString(avp.getAsLong()));
                        break;
                    }
                    
                    case 296: // Origin-Realm
                    {
                        event.addParameter("OriginRealm", avp.getAsUTF8String());
                        break;
                    }
                    
                    case 480: // Accounting-Record-Type
                    {
                        event.addParameter("AccountingRecordType", Integer.toString(avp.getAsInt()));
                        break;
                    }
                    
                    case 482: // Accounting-Interim-Interval
                    {
                        event.addParameter("AccountingInterimInterval", Integer.toString(avp.getAsInt()));
                        break;
                    }
                    
                    case 485: // Accounting-Record-Number
                    {
                        event.addParameter("AccountingRecordNumber", Integer.toString(avp.getAsInt()));
                        break;
                    }
                    
                    case 553: // Subscription-Id
                    {
                        // SubscriptionId.getSubscriptionId reads the message's first Subscription-Id.
                        // With several Subscription-Id AVPs, every occurrence writes the same
                        // result.
                        SubscriptionId subscription = SubscriptionId.getSubscriptionId(msg);
                        event.addParameter("SubscriptionIDData", subscription.getData());
                        event.addParameter("SubscriptionIDType", String.valueOf(subscription.getType()));
                        break;
                    }
                    
                    case 559: // Original-Subscription-Id
                    {
                        // Member 555 feeds the type and member 554 feeds the data; a group missing
                        // either member leaves that parameter unset, and eventToAcr then drops the
                        // original subscription.
                        List<Avp> lst = avp.getDataAsGroup();
                        for(Avp sub: lst)
                        {
                            if(sub.getAvpCode() == 555)
                            {
                                event.addParameter("OriginalSubscriptionIDType", Integer.toString(sub.getAsInt()));
                            } 
                            else if(sub.getAvpCode() == 554)
                            {
                                event.addParameter("OriginalSubscriptionID", sub.getAsUTF8String());
                            }
                        }
                        break;
                    }
                    
                    case 600: // Abnormal-Termination-Reason
                    {
                        event.addParameter("AbnormalTerminationReason", Integer.toString(avp.getAsInt()));
                        break;
                    }
                    
                    case 605: // Accounting-Correlation-ID
                    {
                        event.addParameter("AccountingCorrelationID", avp.getAsUTF8String());
                        break;
                    }
                    
                    case 606: // Requested-Service-Unit
                    {
                        // The unit list is read from the whole message rather than from this AVP,
                        // and only the first entry is used. An empty list makes get(0) throw,
                        // which is caught and logged. The currency code is written even for units
                        // whose type is not 3.
                        List<Unit> units = Unit.getRequestedServiceUnitList(msg);
                        Unit unit = units.get(0);
                        event.addParameter("RequestedUnitType", String.valueOf(unit.getUnitType()));
                        event.addParameter("RequestedUnitValue", String.valueOf(unit.getUnitValue()));
                        event.addParameter("RequestedCurrencyCode", String.valueOf(unit.getCurrencyCode()));
                        break;
                    }
                    
                    case 607: // Service-Parameter-Info
                    {
                        // Each info is written under ServiceParameterInfo_ plus its type, so type
                        // 5 with value "abc" becomes ServiceParameterInfo_5 = "abc". Two infos of
                        // the same type keep the later value, and each 607 AVP repeats the whole
                        // loop.
                        List<ServiceParameterInfo> infos = ServiceParameterInfo.getServiceParameterInfoList(msg);
                        for (int i = 0; i < infos.size(); i++)
                        {
                            ServiceParameterInfo serviceParameter = infos.get(i);
                            event.addParameter("ServiceParameterInfo_" + serviceParameter.getType(), serviceParameter.getValue());
                        }
                        break;
                    }
                    
                    case 610: // Event-Timestamp
                    {
                        EventTimestampAvp ts = new EventTimestampAvp(avp);
                        Time time = ts.getValue();
                        // The value is written only when all three levels are non-null. It is
                        // stored as the returned object rather than as a String, unlike the other
                        // parameters in this switch.
                        if (time != null && time.getTime() != null && time.getTime().getTime() != null)
                        {
                            event.addParameter("EventTimeStamp", time.getTime().getTime());
                        }
                        break;
                    }
                    
                    case 613: // Used-Service-Unit
                    {
                        List<Unit> serviceUnits = Unit.getUsedServiceUnitList(msg);
                        Unit serviceUnit = serviceUnits.get(0);
                        event.addParameter("UsedUnitType", String.valueOf(serviceUnit.getUnitType()));
                        event.addParameter("UsedUnitValue", String.valueOf(serviceUnit.getUnitValue()));
                        event.addParameter("UsedCurrencyCode", String.valueOf(serviceUnit.getCurrencyCode()));
                        break;
                    }
                    
                    case 615: // Requested Action
                    {
                        event.addParameter("RequestedAction", Integer.toString(avp.getAsInt()));
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                // Failures here are logged at WARNING, while the event-to-message methods log
                // theirs at FINER.
                logger.log(Level.WARNING, "Error when building response", e);
            }
        }
        // The same MapEvent instance that was passed in is returned after being changed in place.
        return event;
    }

    /**
     * Use this method to only check if FINER is loggable.
     * Note: this method will return false if logger is null
     *
     * @param logger
     * @return True if FINER is loggable
     */
    public static boolean finer(Logger logger)
    {
        return logger != null && logger.isLoggable(Level.FINER);
    }

    /**
     * Only write a message to the logger if FINER is loggable.
     * Note: if logger is null no message is logged.
     * 
     * @param logger
     * @param msg
     */
    public static void finer(Logger logger, String msg)
    {
        finer(logger, msg, null);
    }

    /**
     * Only write a message and throwable to the logger if FINER is loggable.
     * Note: if logger is null no message is logged.
     * 
     * @param logger
     * @param msg
     * @param t
     */
    public static void finer(Logger logger, String msg, Throwable t)
    {
        // No level check is made here, because Logger.log itself discards FINER records when FINER
        // is not enabled; callers test finer(logger) first only to avoid building the message
        // strings.
        if(logger != null)
        {
              if(t != null)
              {
                    logger.log(Level.FINER, msg, t);
              }
              else
              {
                    logger.log(Level.FINER, msg);
              }
        }
    }

    /**
     * Copies every field it can read from the answer into the event. Most getters throw
     * AvpDataException, and each field is caught on its own, so the event receives whatever subset
     * could be read.
     */
    public static void acaToEvent(SCAPAca aca, MapEvent event, Logger logger)
    {
        /*
         * Convert the Aca to a Map Event
         */
        Object obj = null;
        
        try
        {
            // Only a positive interval is written; 0 or a negative value counts as absent. The
            // getter is called twice.
            if (aca.getAccountingInterimInterval() > 0)
            {
                event.addParameter("AccountingInterimInterval", String.valueOf(aca.getAccountingInterimInterval()));
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing AccountingInterimInterval", e);
            }
        }
        
        try
        {
            // obj is a shared scratch variable; the value is added as the object returned by the
            // getter, without being converted to a String.
            if ((obj = aca.getAccountingMultiSessionId()) != null)
            {
                event.addParameter("AccountingMultiSessionID", obj);
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing AccountingMultiSessionID", e);
            }
        }
        
        try
        {
            if ((obj = aca.getAccountingRADIUSSessionId()) != null)
            {
                event.addParameter("AccountingRadiusSessionID", obj);
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing AccountingRadiusSessionID", e);
            }
        }
        
        try
        {
            // The threshold is -1, so a record number of 0 is written. The same rule applies to
            // the record type and sub-session id below.
            if (aca.getAccountingRecordNumber() > -1)
            {
                event.addParameter("AccountingRecordNumber", String.valueOf(aca.getAccountingRecordNumber()));
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing AccountingRecordNumber", e);
            }
        }
        
        try
        {
            if (aca.getAccountingRecordType() > -1)
            {
                event.addParameter("AccountingRecordType", String.valueOf(aca.getAccountingRecordType()));
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing AccountingRecordType", e);
            }
        }
        
        try
        {
            if (aca.getAccountingSubSessionId() > -1)
            {
                event.addParameter("AccountingSubSessionID", String.valueOf(aca.getAccountingSubSessionId()));
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing AccountingSubSessionID", e);
            }
        }
        
        try
        {
            if ((obj = aca.getOriginHostId()) != null)
            {
                event.addParameter("OriginHostID", obj);
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing OriginHostID", e);
            }
        }
        
        try
        {
            if ((obj = aca.getOriginRealm()) != null)
            {
                event.addParameter("OriginRealm", obj);
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing OriginRealm", e);
            }
        }
        
        try
        {
            // Written unconditionally, whatever the getter returns, as long as it does not throw.
            event.addParameter("OriginStateID", String.valueOf(aca.getOriginStateId()));
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing OriginStateID", e);
            }
        }

        
        try
        {
            // The proxy info list is put into the event as a single list object, not split into
            // separate parameters.
            if ((obj = aca.getProxyInfoList()) != null)
            {
                event.addParameter("ProxyInfoList", obj);
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing ProxyInfoList", e);
            }
        }
        
        try
        {
            if ((obj = aca.getSessionId()) != null)
            {
                event.addParameter("SessionID", obj);
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing SessionID", e);
            }
        }
        
        try
        {
            // The getter's result is cast to SubscriptionId; a ClassCastException would not be
            // caught by this AvpDataException handler.
            if ((obj = aca.getSubscriptionId()) != null)
            {
                SubscriptionId tmpSubscription =  (SubscriptionId) obj;
                event.addParameter("SubscriptionIDType", String.valueOf((tmpSubscription.getType())));
                event.addParameter("SubscriptionIDData", tmpSubscription.getData());
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing SubscriptionIDType", e);
            }
        }
        
        try
        {
            if ((obj = aca.getUserName()) != null)
            {
                event.addParameter("UserName", obj);
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing UserName", e);
            }
        }

        try
        {
            // There is no presence check, and the catch covers only AvpDataException.
            CostInformationAvp cost = aca.getCostInformation();
            event.addParameter("CostInformation", String.valueOf(cost.getCost()));
            event.addParameter("CostInformationCurrency", String.valueOf(cost.getCurrencyCode()));
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing CostInformation or CostInformationCurrency", e);
            }
        }

        try
        {
            // Only the first granted unit is copied. The currency is written only when it is above
            // -1, while the type and value are always written for that unit.
            if ((aca.getGrantedServiceUnitList() != null) && (aca.getGrantedServiceUnitList().size() > 0))
            {
                Unit myUnit = aca.getGrantedServiceUnitList().get(0);
                if (myUnit.getCurrencyCode() > -1)
                {
                    event.addParameter("GrantedUnitCurrency", String.valueOf(myUnit.getCurrencyCode()));
                }
                event.addParameter("GrantedUnitType", String.valueOf(myUnit.getUnitType()));
                event.addParameter("GrantedUnitValue", String.valueOf(myUnit.getUnitValue()));
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing GrantedUnitCurrency, GrantedUnitType or GrantedUnitValue", e);
            }
        }
        
        // Set ReturnCode for SESSION service
        try
        {
            event.addParameter("ReturnCode", String.valueOf(aca.getResultCode()));
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing ReturnCode", e);
            }
        }
        
        try {
          // The used-amount group is read by position: index 1 holds the code, and index 0 holds a
          // nested group with the value.
          Avp used_amount_avp = aca.getUsedAmountAvp();
          List<Avp> used_amt_avp_list = used_amount_avp.getDataAsGroup();
          // UsedAmountCode is stored as an Integer object rather than a String, unlike most
          // parameters in this method.
          event.addParameter("UsedAmountCode", used_amt_avp_list.get(1).getAsInt());

          try
          {
             // Inside the nested group, index 0 is read as a long value and index 1 as an int that
             // goes with it into UnitValue.
             List<Avp> ll = used_amt_avp_list.get(0).getDataAsGroup();
              long value = ll.get(0).getAsLong();
              int mantissa = 0;
              // The raw long is written first. If the nested group has only one entry, get(1)
              // throws and the raw value stays in the event; otherwise it is overwritten by the
              // UnitValue double.
              event.addParameter("UsedAmountValue", value);
              if(ll.get(1) != null) {
                  mantissa = ll.get(1).getAsInt();
                  UnitValue unit = new UnitValue(value, mantissa);
                  event.addParameter("UsedAmountValue", unit.getAsDouble());
              }
          }
          catch (Exception e)
          {
            if (finer(logger))
            {
                finer(logger, "Error parsing UsedAmountValue", e);
            }            
          }

        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing UsedAmount", e);
            }
         }

        // This uses the same positional layout as the used amount, but failures in the inner block
        // are dropped without logging, and the raw value may stay in the event.
        try {
            Avp deducted_amount_avp = aca.getDeductedAmountAvp();
            List<Avp> ded_amt_avp_list = deducted_amount_avp.getDataAsGroup();
            event.addParameter("DeductedAmountCode", ded_amt_avp_list.get(1).getAsInt());
            
            try
            {
               List<Avp> ll = ded_amt_avp_list.get(0).getDataAsGroup();
                long value = ll.get(0).getAsLong();
                int mantissa = 0;
                event.addParameter("DeductedAmountValue", value);
                if(ll.get(1) != null) {
                    mantissa = ll.get(1).getAsInt();
                    UnitValue unit = new UnitValue(value, mantissa);
                    event.addParameter("DeductedAmountValue", unit.getAsDouble());
                }
            }
            catch (Exception e)
            {
                
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing DeductedAmount", e);
            }
        }

        try
        {
            // As with the other integer fields, -1 or below counts as absent.
            if (aca.getFinalUnitIndication() > -1){
                event.addParameter("FinalUnitIndication", String.valueOf(aca.getFinalUnitIndication()));
            }
        }
        catch (AvpDataException e)
        {
            if (finer(logger))
            {
                finer(logger, "Error parsing FinalUnitIndication", e);
            }
        }
        
        try
        {
            // The catch is for any Exception and logs nothing, so a failure here leaves no trace.
            if (aca.getResultReasonCode() > -1){
                event.addParameter("ResultReasonCode", String.valueOf(aca.getResultReasonCode()));
            }
        }
        catch (Exception e)
        {
            
        }
        // avps and subAvps are reused by the 801, 802 and dedicated-account sections, so each
        // section reassigns them before use.
        List<Avp> avps = null;
        List<Avp> subAvps = null;
        try 
        {
            // A null message or a missing AVP 801 skips the before-call parameters; the group's
            // value and currency are each read in their own try, so one can be written without the
            // other.
            if ((aca.getDiameterMessage() != null) && (aca.getDiameterMessage().getAvp(801) != null))
            {
                avps = aca.getDiameterMessage().getAvp(801).getDataAsGroup();
                
                try 
                {
                    // The value comes from the first member with code 612 and the currency from
                    // the first with code 544; see getUnitValue_r3 and getCurrencyFromList_r3.
                    event.addParameter("AccountValueBeforeCallValue", String.valueOf(getUnitValue_r3(avps)));    
                }
                catch (Exception e)
                {
                    if (finer(logger))
                    {
                        finer(logger, "Unable to get the Accounting-Value-Before-Call-Unit-Value" + e);
                    }
                }
                
                try 
                {
                    event.addParameter("AccountValueBeforeCallCurrency", getCurrencyFromList_r3(avps)+"");    
                }
                catch (Exception e)
                {
                    if (finer(logger))
                    {
                        finer(logger, "Unable to get the Accounting-Value-Before-Call-Currency: " + e);
                    }
                }
            }
            else
            {
                // The group is optional, so its absence is only logged at FINER.
                logger.finer("Unable to find optional AVP group (801). Ignoring.");
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                finer(logger, "Unable to get AVP group (801): " + e);
            }
        }

        try 
        {
            // This repeats the 801 logic for AVP 802 and writes the AccountValueAfterCall
            // parameters.
            if ((aca.getDiameterMessage() != null) && (aca.getDiameterMessage().getAvp(802) != null))
            {
                avps = aca.getDiameterMessage().getAvp(802).getDataAsGroup();
                
                try 
                {
                    event.addParameter("AccountValueAfterCallValue", String.valueOf(getUnitValue_r3(avps)));    
                }
                catch (Exception e)
                {
                    if (finer(logger))
                    {
                        finer(logger, "Unable to get the Accounting-Value-After-Call-Unit-Value: " + e);
                    }
                }
                
                try 
                {
                    event.addParameter("AccountValueAfterCallCurrency", getCurrencyFromList_r3(avps)+"");    
                }
                catch (Exception e)
                {
                    if (finer(logger))
                    {
                        finer(logger, "Unable to get the Accounting-Value-After-Call-Currency: " + e);
                    }
                }
            }
            else
            {
                logger.finer("Unable to find optional AVP group (802). Ignoring.");
            }
        }
        catch (Exception e)
        {
            if (finer(logger))
            {
                finer(logger, "Unable to get AVP group (802): " + e);
            }
        }
        
        List<Avp> dedicatedAccountInfoList = null;
        
        try
        {
            // Throws AvpDataException when the message has no AVP 808; the outer catch then logs,
            // and no dedicated-account parameter is written.
            dedicatedAccountInfoList = getDedicatedAccountInfoDList_r3(aca.getDiameterMessage());
            // Five accumulators build ";"-joined lists across all dedicated accounts, in the order
            // the 808 AVPs appear.
            String DedicatedAccountId="";
            String DedicatedAccountBeforeCallValue="";
            String DedicatedAccountBeforeCallCurrency="";
            String DedicatedAccountAfterCallValue="";
            String DedicatedAccountAfterCallCurrency="";
            // For example, two accounts with ids 1 and 2 and before-call values 10.0 and 5.5 give
            // DedicatedAccountID "1;2" and DedicatedAccountValueBeforeCallValue "10.0;5.5".
            for(int cnt = 0;cnt<dedicatedAccountInfoList.size();cnt++)
            {
                // Within each account, member 803 adds an id, 804 adds a before-call value and
                // currency, and 805 adds an after-call value and currency; other members are
                // ignored.
                avps = dedicatedAccountInfoList.get(cnt).getDataAsGroup();
                for (int i = 0; i < avps.size(); i++) 
                {
                    Avp tmpAvp = avps.get(i);
                    // If an account lacks a member, or reading it fails, nothing is appended for
                    // that account, so the five lists can differ in length and their positions no
                    // longer line up by account.
                    if(tmpAvp.getAvpCode() == 804)
                    {
                        try {
                            subAvps = tmpAvp.getDataAsGroup();
                            try 
                            {
                                if(DedicatedAccountBeforeCallValue == "")
                                {
                                    DedicatedAccountBeforeCallValue=DedicatedAccountBeforeCallValue+String.valueOf(getUnitValue_r3(subAvps));
                                }
                                else
                                {
                                    DedicatedAccountBeforeCallValue=DedicatedAccountBeforeCallValue+";"+String.valueOf(getUnitValue_r3(subAvps));
                                }
                            }
                            catch (Exception e)
                            {
                                if (finer(logger))
                                {
                                    finer(logger, "Unable to get the Dedicated-Account-Value-Before-Call-Unit-Value: " + e);
                                }
                            }
                            
                            try 
                            {
                                if(DedicatedAccountBeforeCallCurrency == "")
                                {
                                    DedicatedAccountBeforeCallCurrency=DedicatedAccountBeforeCallCurrency+getCurrencyFromList_r3(subAvps);
                                }
                                else
                                {
                                    DedicatedAccountBeforeCallCurrency=DedicatedAccountBeforeCallCurrency+";"+getCurrencyFromList_r3(subAvps);    
                                }
                            }
                            catch (Exception e)
                            {
                                if (finer(logger))
                                {
                                    finer(logger, "Unable to get the  Dedicated-Account-Value-Before-Call--Currency: " + e);
                                }
                            }
                            
                        }
                        catch (Exception e)
                        {
                            if (finer(logger))
                            {
                                finer(logger, "Unable to get AVP group (804): " + e);
                            }
                        }
                    }
                    // This mirrors the 804 handling, feeding the after-call accumulators instead.
                    if(tmpAvp.getAvpCode() == 805)
                    {
                        try {
                            subAvps = tmpAvp.getDataAsGroup();
                            try 
                            {
                                if(DedicatedAccountAfterCallValue == "")
                                {
                                    DedicatedAccountAfterCallValue=DedicatedAccountAfterCallValue+String.valueOf(getUnitValue_r3(subAvps));
                                }
                                else
                                {
                                    DedicatedAccountAfterCallValue=DedicatedAccountAfterCallValue+";"+String.valueOf(getUnitValue_r3(subAvps));
                                }
                            }
                            catch (Exception e)
                            {
                                if (finer(logger))
                                {
                                    finer(logger, "Unable to get the Dedicated-Account-Value-After-Call-Unit-Value: " + e);
                                }
                            }
                            
                            try 
                            {
                                if(DedicatedAccountAfterCallCurrency == "")
                                {
                                    DedicatedAccountAfterCallCurrency=DedicatedAccountAfterCallCurrency+getCurrencyFromList_r3(subAvps);
                                }
                                else
                                {
                                    DedicatedAccountAfterCallCurrency=DedicatedAccountAfterCallCurrency+";"+getCurrencyFromList_r3(subAvps);    
                                }
                            }
                            catch (Exception e)
                            {
                                if (finer(logger))
                                {
                                    finer(logger, "Unable to get the  Dedicated-Account-Value-After-Call--Currency: " + e);
                                }
                            }
                            
                        }
                        catch (Exception e)
                        {
                            if (finer(logger))
                            {
                                finer(logger, "Unable to get AVP group (805): " + e);
                            }
                        }
                    }
                    if(tmpAvp.getAvpCode() == 803)
                    {
                        
                        int dedicatedAccountId;
                        try 
                        {
                            // A member that cannot be read as an int is skipped, and only the
                            // outer catch logs it.
                            dedicatedAccountId = tmpAvp.getAsInt();
                            try 
                            {
                                if(DedicatedAccountId == "")
                                {
                                    DedicatedAccountId=DedicatedAccountId+dedicatedAccountId;
                                }
                                else
                                {
                                    DedicatedAccountId=DedicatedAccountId+";"+dedicatedAccountId;
                                }
                            }
                            catch (Exception e)
                            {
                                if (finer(logger))
                                {
                                    finer(logger, "Unable to get the  Dedicated-Account-Id: " + e);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            if (finer(logger))
                            {
                                finer(logger, "Unable to get the  Dedicated-Account-Id: " + e);
                            }
                        }
                    }
                }
            }
            // An empty accumulator means no account supplied that item, so its parameter is left
            // out of the event.
            if(DedicatedAccountId!= null && !DedicatedAccountId.equals(""))
            {
            event.addParameter("DedicatedAccountID", DedicatedAccountId);
            }
            if(DedicatedAccountBeforeCallValue!= null && !DedicatedAccountBeforeCallValue.equals(""))
            {
            event.addParameter("DedicatedAccountValueBeforeCallValue",DedicatedAccountBeforeCallValue);
            }
            if(DedicatedAccountBeforeCallCurrency!= null && !DedicatedAccountBeforeCallCurrency.equals(""))
            {
            event.addParameter("DedicatedAccountValueBeforeCallCurrency",DedicatedAccountBeforeCallCurrency);
            }
            if(DedicatedAccountAfterCallValue!= null && !DedicatedAccountAfterCallValue.equals(""))
            {
            event.addParameter("DedicatedAccountValueAfterCallValue", DedicatedAccountAfterCallValue);
            }
            if(DedicatedAccountAfterCallCurrency!= null && !DedicatedAccountAfterCallCurrency.equals(""))
            {
            event.addParameter("DedicatedAccountValueAfterCallCurrency",DedicatedAccountAfterCallCurrency);
            }
            
        }
        catch (Exception e) 
        {
            if (finer(logger))
            {
                finer(logger, "Unable to get the  Dedicated-Account-Information grouped AVP: " + e);
            }
        }
    }
    
    /**
     * Gathers every AVP 808 in the message into a list. Both a null result and a
     * NullPointerException are turned into the same AvpDataException, and an empty array gives an
     * empty list.
     */
    private static List<Avp> getDedicatedAccountInfoDList_r3(final DiameterMessage diameterMessage) throws AvpDataException
    {
         Avp[] myDedicatedAccountInfoAvps;
        try
        {
            myDedicatedAccountInfoAvps = diameterMessage.getAvps(808);
        }
        catch (NullPointerException e)
        {
            throw new AvpDataException("No Dedicated-Account-Information Avps found");
        }
        catch (Exception e)
        {
            // Any other failure is wrapped in AvpDataException with the original's text, so
            // acaToEvent handles every lookup failure the same way.
            throw new AvpDataException("Exception caught while fetching Dedicated-Account-Information : " + e);
        }
        if (myDedicatedAccountInfoAvps == null)
        {
            throw new AvpDataException("No Dedicated-Account-Information Avps found");
        }
        
        List<Avp> dedicatedAccountInfoList = new LinkedList<Avp>();
        
        for (int i = 0; i < myDedicatedAccountInfoAvps.length; i++)
        {
            // Each entry is turned into a new Avp built from the returned one before it is added,
            // keeping the message order.
            Avp avp = new Avp(myDedicatedAccountInfoAvps[i]);
            dedicatedAccountInfoList.add(avp);
        }
        return dedicatedAccountInfoList;
    }
    
    /**
     * Returns the first member with code 612, converted through UnitValue; later 612 members are
     * ignored. If none exists, a plain Exception is thrown for the caller's catch.
     */
    private static double getUnitValue_r3(List<Avp> avps) throws Exception, AvpDataException
    {
       for (int i = 0; i < avps.size(); i++) 
       {
           Avp tmpAvp = avps.get(i);
           if(tmpAvp.getAvpCode() == 612){
               UnitValue unit=new UnitValue(tmpAvp);
               return unit.getAsDouble();
           }
       }
       throw new Exception("Unable to get the Unit-Value from the Avps.");
       
    }
    
    /**
     * Returns the first member with code 544 as an int, and throws a plain Exception when the list
     * has no such member.
     */
    private static int getCurrencyFromList_r3(List<Avp> avps) throws Exception, AvpDataException
    {
       for (int i = 0; i < avps.size(); i++) 
       {
           Avp tmpAvp = avps.get(i);
           if(tmpAvp.getAvpCode() == 544){
               return tmpAvp.getAsInt();
               
           }
       }
       throw new Exception("Unable to get the Currency from the Avps.");
       
    }
    
}
