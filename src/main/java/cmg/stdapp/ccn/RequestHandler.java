/*
 * Builds a Diameter SCAP accounting request (ACR) from the key/value parameters of a MapEvent. The
 * constructor stores a list of service-parameter codes and an optional logger. createRequest first
 * requires the subscription data and type through the two static helpers, which throw if either is
 * missing. It then builds the ACR, reconciles the End-to-End identifier between the event and the
 * ACR, and copies each optional AVP inside its own try/catch, so a missing or unparsable parameter
 * skips only that AVP. When FINER logging is enabled, the names of absent parameters are collected
 * and logged once at the end.
 */
package cmg.stdapp.ccn;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.pps.diameter.api.scap.SCAPAcr;
import com.ericsson.pps.diameter.api.scap.ServiceParameterInfo;
import com.ericsson.pps.diameter.api.scap.SubscriptionId;
import com.ericsson.pps.diameter.api.scap.Unit;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestHandler {
	/**
	 * Each entry is a numeric string used twice: as the suffix of the event key
	 * "ServiceParameterInfo_<entry>" and, parsed as an int, as the ServiceParameterInfo code.
	 */
	private List<String> systemParameterInfo;

	/**
	 * May be null; every use is guarded either directly or through shallBeLogged/debugBuffer,
	 * because debugBuffer is only created when the logger exists and FINER is enabled.
	 */
	private Logger myLogger;

	private static final String DIAMETERENDTOENDID = "EndToEndId";
	/**
	 * An End-to-End value equal to this text in any case means no explicit id is given; the id the
	 * ACR already carries is then written back to the event.
	 */
	private static final String DIAMETERENDTOENDIDENABLE = "yes";
	private static final String DEBUGSEPARATOR = " | ";

	public RequestHandler(List<String> param, Logger logger) {
		this.myLogger = logger;
		this.systemParameterInfo = param;
	}

	public SCAPAcr createRequest(MapEvent event) throws Exception{

		// Computed once, and debugBuffer exists only when it is true, so later checks of
		// debugBuffer != null also guarantee that myLogger is non-null.
		final boolean shallBeLogged = myLogger != null && myLogger.isLoggable(Level.FINER);

		StringBuilder debugBuffer = null;

		if( shallBeLogged ){
			debugBuffer = new StringBuilder();
			myLogger.finer("RequestHandler.createRequest()");
		}

		// Both values are mandatory: if either is missing, an Exception is thrown before any ACR
		// exists, and a non-numeric type propagates a NumberFormatException to the caller.
		String subscriptionData = getSubscriptionData(event);
		int subscriptionIdType = getSubscriptionIdType( event );

		SCAPAcr acr = new SCAPAcr(subscriptionData, subscriptionIdType);

		/* Adding End-to-End identifier in ACR */
		Object endToEndIdParameter = event.getParameter( DIAMETERENDTOENDID);
		// When the parameter is absent the event is left untouched and the ACR keeps its own id.
		if( endToEndIdParameter != null ){
			int endToEndId =  0;
			boolean isEndToEndIdSet = false;
			if (endToEndIdParameter instanceof Number)
			{
				// A Number is narrowed with intValue, so for example a Long 4294967295 becomes -1,
				// which is the same 32-bit pattern.
				endToEndId = ((Number)endToEndIdParameter).intValue();
				isEndToEndIdSet = true;
			} else {
				String endToEndIdParemeterString = endToEndIdParameter.toString();
				if( !DIAMETERENDTOENDIDENABLE.equalsIgnoreCase(endToEndIdParemeterString) ) {
				try {
					// Parsing as long and then casting accepts unsigned 32-bit text: "4294967295"
					// gives -1 as an int, and larger values keep only their low 32 bits.
					// Non-numeric text logs a warning and falls back to the ACR's own id.
					endToEndId = (int) Long.parseLong(endToEndIdParemeterString);
					isEndToEndIdSet = true;
				} catch (final NumberFormatException nfe) {
					if( myLogger != null )
						myLogger.warning("Bad parameter value " + DIAMETERENDTOENDID + ": \"" + endToEndIdParemeterString + "\"");
				}
				}
			}
			if (isEndToEndIdSet) {
				/* Set the End-to-End ID into the ACR */
				if( shallBeLogged )
					myLogger.finer("Setting End-to-End Identifier in ACR: " + endToEndId);
				acr.getDiameterMessage().setEndId( endToEndId  );
				/* And also copy the same value back to KeyValuePair */
				endToEndIdParameter = endToEndId & 0xFFFFFFFFL;
				event.addParameter(DIAMETERENDTOENDID, endToEndIdParameter);
			} else {
				/* Retrieve the end-to-end id from the ACR (to be put back into the KeyValuePair) */
				endToEndId = acr.getDiameterMessage().getEndId();
				endToEndIdParameter = endToEndId & 0xFFFFFFFFL;

				if( shallBeLogged )
					myLogger.finer("Getting End-to-End Identifier parameter from ACR: " + endToEndId);

				event.addParameter(DIAMETERENDTOENDID, endToEndIdParameter);
			}
		}

		// OPTIONAL diameter AVPs

		// Add RequestedUnit AVP in ACR (unit type 3 also carries a currency code)

		try 
		{
			// With unit type 3, RequestedCurrencyCode is also required. A missing key makes
			// toString throw a NullPointerException, which is recorded as "RequestedUnitType"
			// whichever of the keys was absent.
			if (Integer.parseInt(event.getParameter("RequestedUnitType").toString()) == 3) 
			{
				acr.addRequestedServiceUnit(new Unit(Integer.parseInt(event.getParameter("RequestedUnitType").toString()),
						Double.parseDouble(event.getParameter("RequestedUnitValue").toString()), 
						Integer.parseInt(event.getParameter("RequestedCurrencyCode").toString())));
			} 
			else 
			{
				acr.addRequestedServiceUnit(new Unit(Integer.parseInt(event.getParameter("RequestedUnitType").toString()), 
						Double.parseDouble(event.getParameter("RequestedUnitValue").toString())));
			}
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			// Shared by every catch below: a NullPointerException means the parameter is absent
			// and its name is added to the buffer, while any other exception, such as a parse
			// failure, is logged at FINER. With FINER off, failures are dropped silently.
			if( null != debugBuffer ){
				if( e instanceof NullPointerException  )
					debugBuffer.append("RequestedUnitType" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while settting requesed service units:" + e);
			}
		}

		// Add ServiceParameterInfo AVP in ACR

		try 
		{
			// The try encloses the whole loop, so a failure on one entry stops the remaining
			// entries; parameters already added stay in the ACR.
			for (int i = 0; i < systemParameterInfo.size(); i++) 
			{
				if (event.getParameter("ServiceParameterInfo_" + systemParameterInfo.get(i)) != null) 
				{
					// A list entry that is not an integer string throws NumberFormatException here
					// and ends the loop.
					acr.addServiceParameterInfo(new ServiceParameterInfo(Integer.parseInt(systemParameterInfo.get(i)), event.getParameter("ServiceParameterInfo_" + systemParameterInfo.get(i)).toString()));
				}
			}
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException )
					debugBuffer.append("ServiceParameterInfo" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting serviceparameterinfo:" + e);
			}
		}

		// Add UsedUnit AVP in ACR (unit type 3 also carries a currency code)

		try 
		{
			// Mirrors the requested-unit block: type 3 also needs UsedCurrencyCode, and any
			// missing key is recorded as "UsedUnitType".
			if (Integer.parseInt(event.getParameter("UsedUnitType").toString()) == 3) 
			{
				acr.addUsedServiceUnit(new Unit(Integer.parseInt(event.getParameter("UsedUnitType").toString()),
						Double.parseDouble(event.getParameter("UsedUnitValue").toString()), 
						Integer.parseInt(event.getParameter("UsedCurrencyCode").toString())));
			} 
			else 
			{
				acr.addUsedServiceUnit(new Unit(Integer.parseInt(event.getParameter("UsedUnitType").toString()), 
						Double.parseDouble(event.getParameter("UsedUnitValue").toString())));
			}
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException )
					debugBuffer.append("UsedUnitType" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting used service units:" + e);
			}
		}

		try 
		{
			final Object value = event.getParameter("AbnormalTerminationReason");

			// An explicit null check replaces reliance on the NullPointerException, so only parse
			// failures reach the catch below.
			if( value != null ){

				acr.setAbnormalTerminationReason(Integer.parseInt( value.toString() ));

			} else if( null != debugBuffer ){
				debugBuffer.append("AbnormalTerminationReason" + DEBUGSEPARATOR);
			}

		} 
		catch (Exception e) 
		{ //This is healing try/catch
			// Equivalent to the debugBuffer checks elsewhere, since both are true only when FINER
			// logging is active.
			if( shallBeLogged )
				myLogger.finer("Exception while setting AbnormalTerminationReason: " + e);
		}		

		try 
		{
			acr.setAccountingCorrelationId(event.getParameter("AccountingCorrelationID").toString());
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException )
					debugBuffer.append("AccountingCorrelationID" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting accounting correlation ID :" + e);
			}
		}

		try 
		{
			acr.setAdditionalInfo(event.getParameter("AdditionalInfo").toString());
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException )
					debugBuffer.append("AdditionalInfo" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting additional information  :" + e);
			}
		}

		try 
		{
			acr.setEventTimeStamp(Long.parseLong(event.getParameter("EventTimeStamp").toString()));
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException  )
					debugBuffer.append("EventTimeStamp" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting eventtimestamp:" + e);
			}
		}

		try 
		{
			// A present id with a missing type still throws a NullPointerException, recorded under
			// "OriginalSubscriptionID".
			acr.setOriginalSubscriptionId(new SubscriptionId(event.getParameter("OriginalSubscriptionID").toString(),
					Integer.parseInt(event.getParameter("OriginalSubscriptionIDType").toString())));
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException )
					debugBuffer.append("OriginalSubscriptionID" + DEBUGSEPARATOR);
				else  myLogger.finer("Exception while setting originalsubscriberid:" + e);
			}
		}

		try 
		{
			// Every field set from here on follows the same pattern: one absent or malformed
			// parameter leaves only that field unset.
			acr.setRequestedAction(Integer.parseInt(event.getParameter("RequestedAction").toString()));
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException  )
					debugBuffer.append("RequestedAction" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting requested action:" + e);
			}
		}

		// OPTIONAL diameter AVPs

		try 
		{
			acr.setAccountingInterimInterval(Integer.parseInt(event.getParameter("AccountingInterimInterval").toString()));
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException  )
					debugBuffer.append("AccountingInterimInterval" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting accountinginteriminterval:" + e);
			}
		}

		try 
		{
			acr.setAccountingRecordNumber(Integer.parseInt(event.getParameter("AccountingRecordNumber").toString()));
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException  )
					debugBuffer.append("AccountingRecordNumber" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting accountingrecordnumber:" + e);
			}
		}

		try 
		{
			acr.setAccountingRecordType(Integer.parseInt(event.getParameter("AccountingRecordType").toString()));
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException  )
					debugBuffer.append("AccountingRecordType" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting accountingrecordtype:" + e);
			}
		}

		try 
		{
			acr.setDestinationRealm(event.getParameter("DestinationRealm").toString());
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException )
					debugBuffer.append("DestinationRealm" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting destination realm:" + e);		
			}
		}

		try 
		{
			acr.setOriginHostId(event.getParameter("OriginHostID").toString());
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException  )
					debugBuffer.append("OriginHostID" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting originhost id:" + e);		
			}
		}

		try 
		{
			acr.setOriginRealm(event.getParameter("OriginRealm").toString());
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException  )
					debugBuffer.append("OriginRealm" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting origin realm:" + e);	
			}
		}

		try 
		{
			acr.setOriginStateId(event.getParameter("OriginStateID").toString());
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException  )
					debugBuffer.append("OriginStateID" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting origin state id:" + e);	
			}
		}

		try 
		{
			acr.setSessionId(event.getParameter("SessionID").toString());
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException   )
					debugBuffer.append("SessionID" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting session id:" + e);	
			}
		}

		try 
		{
			// Both parameters were already required by the helpers before the ACR was built, so
			// the missing-parameter branch is not expected here; only a failure inside
			// SubscriptionId or setSubscriptionId would be caught.
			acr.setSubscriptionId(new SubscriptionId( 
					event.getParameter("SubscriptionIDData").toString(),
					Integer.parseInt(event.getParameter("SubscriptionIDType").toString())));
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException )
					debugBuffer.append("SubscriptionIDData" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while setting subscriberid:" + e);	
			}
		}

		try 
		{
			acr.setUserName(event.getParameter("UserName").toString());
		} 
		catch (Exception e) 
		{ //This is healing try/catch
			if( null != debugBuffer ){
				if( e instanceof NullPointerException )
					debugBuffer.append("UserName" + DEBUGSEPARATOR);
				else myLogger.finer("Exception while settint username:" + e);	
			}
		}

		// The buffer stays empty when every parameter was present; missing SessionID and UserName
		// would produce "SessionID | UserName | ".
		if( null != debugBuffer && debugBuffer.length() > 0 )
			myLogger.finer("The following SCAP Diameter Parameters were empty (i.e. null) during creation of ACR: " + debugBuffer.toString());

		// The ACR may lack any optional AVP, and the return value gives no sign of which ones;
		// only the FINER log shows that.
		return acr;
	}


	/**
	 * Extract "SubscriptionIDData" from event
	 * @throws Exception if the parameter is missing
	 */
	private static final String getSubscriptionData(MapEvent event) throws Exception {

		// A non-null value of any type is accepted and converted with toString.
		Object subScriptionData = event.getParameter("SubscriptionIDData");

		if (subScriptionData == null)
			throw new Exception("No parameter SubscriptionIDData specified");

		return subScriptionData.toString();
	}

	/**
	 * Extract "SubscriptionIDType" from event
	 * @throws Exception if the parameter is missing
	 */
	private static final int getSubscriptionIdType(MapEvent event) throws Exception {
		Object subScriptionData = event.getParameter("SubscriptionIDType");

		if (subScriptionData == null)
			throw new Exception("No parameter SubscriptionIDType specified");

		// A present but non-numeric value throws NumberFormatException rather than the Exception
		// used for a missing value.
		return Integer.parseInt(subScriptionData.toString());

	}

}
