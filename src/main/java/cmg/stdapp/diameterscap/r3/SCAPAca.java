package cmg.stdapp.diameterscap.r3;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * SCAP Accounting Answer (ACA).
 * 
 * 
 */

public class SCAPAca extends SCAPCommand{

	/**
	 * Constructs an Accounting Answer from the given message with the given result code.
	 * 
	 * @throws BadMessageException
	 *             if the message is a request
	 */
	public SCAPAca(DiameterMessage msg, int resultCode) throws BadMessageException {
		// super(msg) must come first. Request messages are then rejected, and any existing
		// Result-Code is reused rather than duplicated.
		super(msg);
		if (msg.isRequest()) {
			throw new BadMessageException(msg);
		}
		setResultCode(resultCode);
	}
	
	/**
	 * Constructs an Accounting Answer to the given Accounting Request.
	 * 
	 * @throws BadMessageException
	 *             if the copied header is not a request
	 */
	public SCAPAca(SCAPAcr msg, int resultCode) throws BadMessageException {
		// The answer starts from a header copy of the request. That copy must still carry the
		// request bit before it is cleared below to turn it into an answer.
		super(msg.getDiameterMessage().copyHeader());
		if (!getDiameterMessage().isRequest()) {
			throw new BadMessageException(getDiameterMessage());
		}
		this.msg.setRequestBit(false);
		setResultCode(resultCode);
		// Result-Code is set before the copy. If the header copy holds no AVPs, Session-Id and
		// Vendor-Specific-Application-Id are inserted in front of it, so Result-Code ends up
		// third.
		copyMessage(msg.getDiameterMessage());
	}


	/**
	 * Constructs a Message from the specified DiameterMessage.
	 * 
	 * @param msg
	 *            the raw Diameter Message used to create Message
	 * @throws BadMessageException
	 *             if msg is null or not an SCAP answer
	 */
	public SCAPAca(DiameterMessage msg) throws BadMessageException {
		// The null check runs after super(msg), since Java requires the super call first. It is
		// reached only if the superclass accepts null.
		super(msg);
		if (msg == null) {
			throw new BadMessageException(msg, "Could not create SCAP ACA from null message");
		}
		// Only command code 271 without the request bit is accepted.
		if ((msg.getCommandCode() != 271) || (msg.isRequest())) {
			throw new BadMessageException(msg, "Not an SCAP answer");
		}
	}
	
	/**
	 * Constructs a Message from the specified DiameterMessage.
	 * 
	 * @param answer
	 *            Diameter answer which the ACA will be constructed from
	 * @throws BadMessageException
	 *             if answer does not contain a valid ACA
	 */
	public SCAPAca(DiameterAnswer answer) throws BadMessageException {
		this(answer.getDiameterMessage());
	}

	private void copyMessage(DiameterMessage mess){
		//Add the AVPs at correct position
		Avp sessionId = mess.getAvp(263); // Session-Id
		if (sessionId != null) {
			Avp sessionIdCopyAvp = new Avp (sessionId);
			// Session-Id and Vendor-Specific-Application-Id take fixed positions 0 and 1. The
			// other AVPs are appended in the order listed here.
			msg.add(0,sessionIdCopyAvp);
		}

		Avp vsappId = mess.getAvp(260); // Vendor-Specific-Application-Id
		if (vsappId != null) {
			Avp vsappIdCopyAvp = new Avp (vsappId);
			msg.add(1,vsappIdCopyAvp);
		}
		
		Avp acctRecType = mess.getAvp(480); // Accounting-Record-Type
		if (acctRecType != null) {			
			Avp acctRecTypeCopyAvp = new Avp (acctRecType);
			msg.add( acctRecTypeCopyAvp);
		}
		
		Avp acctRecNumber = mess.getAvp(485); // Accounting-Record-Number
		if (acctRecNumber != null) {
			Avp acctRecNumberCopyAvp = new Avp (acctRecNumber);
			msg.add( acctRecNumberCopyAvp);
		}
		
		Avp userName = mess.getAvp(1);
		if (userName != null) {
			Avp userNameCopyAvp = new Avp (userName);
			msg.add(userNameCopyAvp);
		}
		
		Avp acctSubSessId = mess.getAvp(287); // Accounting-Sub-Session-Id
		if (acctSubSessId != null) {
			Avp acctSubSessIdCopyAvp = new Avp (acctSubSessId);
			msg.add(acctSubSessIdCopyAvp);
		}
		
		Avp acctRadiusSessId = mess.getAvp(44); // Acct-Session-Id
		if (acctRadiusSessId != null) {
			Avp acctRadiusSessIdCopyAvp = new Avp (acctRadiusSessId);
			msg.add( acctRadiusSessIdCopyAvp);
		}
		
		Avp acctMultiSessId = mess.getAvp(50); // Acct-Multi-Session-Id
		if (acctMultiSessId != null) {
			Avp acctMultiSessIdCopyAvp = new Avp (acctMultiSessId);
			msg.add( acctMultiSessIdCopyAvp);
		}
		
		Avp originStateId = mess.getAvp(278); // Origin-State-Id
		if (originStateId != null) {
			Avp originStateIdCopyAvp = new Avp (originStateId);
			msg.add( originStateIdCopyAvp);
		}
		
		Avp subscrAvp = mess.getAvp(553); // Subscription-Id
		if (subscrAvp != null) {
			Avp subscrId = new Avp (subscrAvp);			
			msg.add(subscrId);
		}

		Avp proxyInfo = mess.getAvp(284); // Proxy-Info
		if (proxyInfo != null) {
			// getAvp above serves only as a presence check. Every Proxy-Info instance is taken
			// from getAvps.
			Avp[] proxyInfoArr = mess.getAvps(284);
			for(int i=0;i<proxyInfoArr.length;++i){
				Avp pxyInfo = new Avp (proxyInfoArr[i]);
				msg.add(pxyInfo);
			}
		}
	}
	
	/**
	 * Returns the Check-Balance-Result AVP as Avp
	 * 
	 * @return the AVP, null if no Check-Balance-Result is available
	 * @throws AvpDataException
	 */
	public Avp getCheckBalanceResultAvp() throws AvpDataException {
		return msg.getAvp(614);
	}
	
	/**
	 * Returns the Check-Balance-Result value as int
	 * 
	 * @return the value
	 * @throws AvpDataException if no Check-Balance-Result is available or it cannot be read
	 */
	public int getCheckBalanceResult() throws AvpDataException {
		try {
			// A missing AVP shows up as NullPointerException. Like any other read failure, it is
			// turned into AvpDataException.
			return getCheckBalanceResultAvp().getAsInt();
		} catch (NullPointerException e) {
			throw new AvpDataException("No Cost-Information Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}
	
	/**
	 * Returns the Cost-Information Grouped AVP as CostInformationAVP
	 * 
	 * @return the AVP
	 * @throws AvpDataException if no Cost-Information AVP is available or it cannot be read
	 */
	public CostInformationAvp getCostInformation() throws AvpDataException {
		try {
			Avp costInfoAvp = msg.getAvp(604);			
			List<Avp> subAvps = costInfoAvp.getDataAsGroup();
			Iterator<Avp> iter = subAvps.iterator();
			// A missing Cost or Currency-Code child leaves 0, and other children are ignored. If a
			// child repeats, its last occurrence wins.
			double cost = 0;
			int currencyCode = 0;
			while (iter.hasNext())
			{
				Avp avp = iter.next();
				switch (avp.getAvpCode()) {	
				case 603: // Cost
					cost =  avp.getAsDouble();
					break;
				case 544: // Currency-Code
					currencyCode =  avp.getAsInt();
					break;
				}
			}
			// A missing Cost-Information group throws AvpDataException, not null.
			return new CostInformationAvp(cost, currencyCode);
		} catch (NullPointerException e) {
			throw new AvpDataException("No Cost-Information Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}
	
	/**
	 * Returns the Error-Reporting-Host AVP
	 * 
	 * @return the Error-Reporting-Host value
	 * @throws AvpDataException if no AVP could be found or it cannot be read
	 */
	public String getErrorReportingHost() throws AvpDataException {
		try {
			return msg.getAvp(294).getAsUTF8String();
		} catch (NullPointerException e) {
			throw new AvpDataException("No Error-Reporting-Host Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}

	/**
	 * Returns the Final-Unit-Indication AVP as int
	 * 
	 * @return the value
	 * @throws AvpDataException if no Final-Unit-Indication is available or it cannot be read
	 */
	public int getFinalUnitIndication() throws AvpDataException {
		try {
			return msg.getAvp(601).getAsInt();
		} catch (NullPointerException e) {
			throw new AvpDataException("No Final-Unit-Indication Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}

	/**
	 * Returns the Granted-Service-Unit AVPs as a list of Unit Objects
	 * 
	 * @return the list of AVPs
	 * @throws AvpDataException if none could be found
	 */
	public List<Unit> getGrantedServiceUnitList() throws AvpDataException {
		Avp[] grantedServiceUnitAvps;
		try {
			grantedServiceUnitAvps = msg.getAvps(602, 193);
		} catch (NullPointerException e) {
			throw new AvpDataException("No Granted-Service-Unit Avps found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
		// A null array throws. An empty array gives an empty list.
		if (grantedServiceUnitAvps == null)
			throw new AvpDataException("No Granted-Service-Unit Avps found");
		LinkedList<Unit> grantedServiceUnitList = new LinkedList<Unit>();
		for (int i=0;i<grantedServiceUnitAvps.length;i++) {
			Unit grantedSUnit = new Unit(grantedServiceUnitAvps[i]);
			grantedServiceUnitList.add(grantedSUnit);
		}		
		return grantedServiceUnitList;
	}
	
	/**
	 * Returns the Result-Code AVP as int
	 * 
	 * @return the value
	 * @throws AvpDataException if no AVP is available or it cannot be read
	 */
	public int getResultCode() throws AvpDataException {
		try {
			return msg.getAvp(268).getAsInt();
		} catch (NullPointerException e) {
			throw new AvpDataException("No Result-Code Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}
	
	/**
	 * Removes the Check-Balance-Result AVP 
	 */
	public void removeCheckBalanceResult() {
		msg.removeAll(614, 193);
	}
	
	/**
	 * Sets the Check-Balance-Result AVP 
	 * 
	 * @param checkBalanceResultValue 
	 */
	public void setCheckBalanceResult(int checkBalanceResultValue) 
	{
		Avp checkBalanceResultAvp = null;
		// The first existing AVP is reused, so repeated calls never add a second
		// Check-Balance-Result.
		Avp tmpAvp = msg.getAvp(614,193);
		if(null != tmpAvp)
		{
			//if Avp exists already, reuse it
			checkBalanceResultAvp = tmpAvp;
		}
		else
		{
			// if no such Avp exists, create it
			checkBalanceResultAvp = new Avp(614,193);
			//add it to the message
			msg.add(checkBalanceResultAvp);
		}
		//set value in Avp
		checkBalanceResultAvp.setData(checkBalanceResultValue);	
		// recompute message length
		msg.recomputeMessageLength();
	}
	
	/**
	 * Removes the Cost-Information AVP 
	 */
	public void removeCostInformation() {
		msg.removeAll(604, 193);
	}
	
	/**
	 * Sets the Cost-Information Grouped AVP from a CostInformationAvp object 
	 * 
	 * @param costInformation 
	 */
	public void setCostInformation(CostInformationAvp costInformation) 
	{
		
		Avp costInformationAvp = null;
		Avp tmpAvp = msg.getAvp(604,193);
		if(null != tmpAvp)
		{
			// Any existing children are replaced by the two built below. A null costInformation
			// throws NullPointerException after the AVP may already have been added.
			costInformationAvp = tmpAvp;
		}
		else
		{
			// if no such Avp exists, create it
			costInformationAvp = new Avp(604,193);
			//add it to the message
			msg.add(costInformationAvp);
		}
		
		LinkedList<Avp> subAvps = new LinkedList<Avp>();
		// The children are rebuilt as plain Avps from the data of the CostInformationAvp, always
		// as Cost and then Currency-Code.
		Avp costAvp = new Avp(603,193);		
		costAvp.setData(costInformation.getCost().getData());
		subAvps.add(costAvp);
		Avp currencyCodeAvp = new Avp(544,193);
		currencyCodeAvp.setData(costInformation.getCurrencyCode().getData());
		subAvps.add(currencyCodeAvp);
		
		costInformationAvp.setData(subAvps);
		
		// recompute message length
		msg.recomputeMessageLength();
	}
	
	/**
	 * Sets the Result-Reason-Code AVP 
	 * 
	 * @param resultReasonCode 
	 */
	public void setResultReasonCode(int resultReasonCode) 
	{
		Avp resultReasonCodeAvp = null;
		Avp localAvp = msg.getAvp(900, 193);
		if(null != localAvp)
		{
			resultReasonCodeAvp = localAvp;
		}
		else
		{
			// if no such Avp exists, create it
			resultReasonCodeAvp = new Avp(900, 193);
			//add it to the message
			msg.add(resultReasonCodeAvp);
		}
		
		//set value in Avp
		resultReasonCodeAvp.setData(resultReasonCode);	
		// The M bit is cleared on every call, including when an existing AVP is reused.
		resultReasonCodeAvp.setMBit(false);
		// recompute message length
		msg.recomputeMessageLength();
	}
	
	/**
	 * Sets the Deducted-Amount AVP from the value and currency code 
	 * 
	 * @param unitValue
	 * @param currencyCode 
	 */
	public void setDeductedAmount(double unitValue, int currencyCode) 
	{		
		// Remove already existing Deducted-Amount AVPs
		msg.removeAll(807,193);		
		
		// Exactly one Deducted-Amount remains after this call, because all earlier ones were
		// removed above.
		Avp deductedAmount = new Avp(807,193);	
		LinkedList<Avp> subs = new LinkedList<Avp>();
		
		Avp value = new UnitValue(unitValue).getAsAvp();
		subs.add(value);
		
		// A negative currency code such as -1 leaves out the Currency-Code child. A code of 0 is
		// still included.
		if (currencyCode > -1) {
			Avp currencyCodeAvp = new Avp(544,193);
			currencyCodeAvp.setData(currencyCode);
			subs.add(currencyCodeAvp);
		}
		
		deductedAmount.setData(subs);
		//add value to the message
		msg.add(deductedAmount);
	}
	
	/**
	 * Sets the Used-Amount AVP from the value and currency code 
	 * 
	 * @param unitValue
	 * @param currencyCode 
	 */
	public void setUsedAmount(double unitValue, int currencyCode) 
	{		
		// Remove already existing Used-Amount AVPs
		msg.removeAll(806,193);		
		
		// Exactly one Used-Amount remains after this call, because all earlier ones were removed
		// above.
		Avp usedAmount = new Avp(806,193);	
		LinkedList<Avp> subs = new LinkedList<Avp>();
		
		Avp value = new UnitValue(unitValue).getAsAvp();
		subs.add(value);
		
		// A negative currency code such as -1 leaves out the Currency-Code child. A code of 0 is
		// still included.
		if (currencyCode > -1) {
			Avp currencyCodeAvp = new Avp(544,193);
			currencyCodeAvp.setData(currencyCode);
			subs.add(currencyCodeAvp);
		}
		
		usedAmount.setData(subs);
		//add value to the message
		msg.add(usedAmount);
	}
	
	
	
	/**
	 * Removes the Error-Reporting-Host AVP 
	 */
	public void removeErrorReportingHost() {
		msg.removeAll(294, 0);
	}
	
	/**
	 * Sets the Error-Reporting-Host AVP 
	 * 
	 * @param errRepHost 
	 */
	public void setErrorReportingHost(String errRepHost) 
	{
		Avp errorReportingHostAvp = null;
		Avp tmpAvp = msg.getAvp(294);
		if(null != tmpAvp)
		{
			errorReportingHostAvp = tmpAvp;
		}
		else
		{
			// if no such Avp exists, create it
			errorReportingHostAvp = new Avp(294);
			//add it to the message
			msg.add(errorReportingHostAvp);
		}
		
		//set value in Avp
		errorReportingHostAvp.setData(errRepHost);	
		
		// recompute message length
		msg.recomputeMessageLength();
	}
	
	/**
	 * Removes the Final-Unit-Indication AVP 
	 */
	public void removeFinalUnitIndication() {
		msg.removeAll(601, 193);
	}
	
	/**
	 * Sets the Final-Unit-Indication AVP 
	 * 
	 * @param finUnitInd 
	 */
	public void setFinalUnitIndication(int finUnitInd) 
	{		
		Avp finalUnitIndicationAvp = null;
		Avp tmpAvp = msg.getAvp(601,193);
		if(null != tmpAvp)
		{
			//if Avp exists already, reuse it
			finalUnitIndicationAvp = tmpAvp;
		}
		else
		{
			// if no such Avp exists, create it
			finalUnitIndicationAvp = new Avp(601,193);
			//add it to the message
			msg.add(finalUnitIndicationAvp);
		}
		//set value in Avp
		finalUnitIndicationAvp.setData(finUnitInd);	
		// recompute message length
		msg.recomputeMessageLength();
	}
	
	/**
	 * Removes the Granted-Service-Unit AVPs 
	 * 
	 */
	public void removeGrantedServiceUnit() {
		msg.removeAll(602, 193);
	}
	
	/**
	 * Adds a Granted-Service-Unit AVP from a Unit object
	 * 
	 * @param grantedServiceUnit 
	 */
	public void addGrantedServiceUnit(Unit grantedServiceUnit) 
	{	
		// This appends without removing anything, so repeated calls add more Granted-Service-Unit
		// AVPs. A Unit that yields no AVP is skipped.
		Avp grantedServiceUnitAvp = grantedServiceUnit.getAsAvp(602);
		if (grantedServiceUnitAvp != null) {
			msg.add(grantedServiceUnitAvp);
		}			
	}
	
	/**
	 * Sets the Granted-Service-Unit AVP from a list
	 * 
	 * @param grantedSUnits 
	 */
	public void setGrantedServiceUnitList(List<Unit> grantedSUnits) 
	{
		// Remove already existing Granted-Service-Unit AVPs
		msg.removeAll(602, 193);
		// Iterate over the new values and add them to the message
		Iterator<Unit> iter = grantedSUnits.iterator();
		// Existing AVPs are already gone at this point. An empty list therefore leaves none, and a
		// null list throws NullPointerException after the removal.
		while (iter.hasNext()) {
			Unit unit = iter.next();
			// Convert current value to AVP
			Avp grantedServiceUnitAvp = unit.getAsAvp(602);
			// add current value to the message
			if (grantedServiceUnitAvp != null) {
				msg.add(grantedServiceUnitAvp);
			}
		}
	}
	
	/**
	 * Removes the Result-Code AVP 
	 * 
	 */
	public void removeResultCode() {
		msg.removeAll(268, 0);
	}
	
	/**
	 * Sets the Result-Code AVP 
	 * 
	 * @param resultCode 
	 */
	public void setResultCode(int resultCode) 
	{
		Avp resultCodeAvp = null;
		Avp tmpAvp = msg.getAvp(268);
		if(null != tmpAvp)
		{
			//if Avp exists already, reuse it
			resultCodeAvp = tmpAvp;
		}
		else
		{
			// if no such Avp exists, create it
			resultCodeAvp = new Avp(268);
			//add it to the message
			if(msg.size() >= 3){
				// With three or more AVPs present, Result-Code is inserted third, for example
				// after Session-Id and Vendor-Specific-Application-Id. With fewer AVPs it is
				// appended.
				msg.add(2,resultCodeAvp);
			}
			else {
				msg.add(resultCodeAvp);
			}
		}
		//set value in Avp
		resultCodeAvp.setData(resultCode);	
		// recompute message length
		msg.recomputeMessageLength();
	}
	
	/**
	 * Returns the Used-Amount AVP as Avp
	 * 
	 * @return the AVP, null if no Used-Amount is available
	 */
	public Avp getUsedAmountAvp() 
	{
		return msg.getAvp(806);			
	}
	
	/**
	 * Returns the Deducted-Amount AVP as Avp
	 * 
	 * @return the AVP, null if no Deducted-Amount is available
	 */
	public Avp getDeductedAmountAvp() 
	{
		return msg.getAvp(807);			
	}
	
	/**
	 * Returns the Result-Reason-Code AVP as int
	 * 
	 * @return the value
	 * @throws AvpDataException if no Result-Reason-Code is available or it cannot be read
	 */
	public int getResultReasonCode() throws AvpDataException 
	{
		try {
			// A missing AVP shows up as NullPointerException. Like any other read failure, it is
			// turned into AvpDataException.
			return getResultReasnCodeAvp().getAsInt();
		} catch (NullPointerException e) {
			throw new AvpDataException("No Result-Code Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}			
	}
	
	/**
	 * Returns the Result-Reason-Code AVP as Avp
	 * 
	 * @return the AVP, null if no Result-Reason-Code is available
	 */
	private Avp getResultReasnCodeAvp() 
	{
		return msg.getAvp(900);			
	}
		
}
