/*
 * Wraps a Diameter Accounting-Request (command code 271) for application 193. The constructors
 * either build a new proxiable request or adopt a received message after checking its command code
 * and Subscription-Id. Getters read AVPs straight from the wrapped message and turn a missing or
 * unreadable AVP into AvpDataException. Single-valued setters cache the AVP they edit and reuse
 * one already in the message before adding a new one; the matching remove methods clear both. List
 * setters replace every AVP of their code. verify() walks all AVPs and returns an error answer
 * only when a check fails.
 */
package cmg.stdapp.diameterscap.r3;

import com.ericsson.pps.diameter.rfcapi.base.avp.AcctApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AuthApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.VendorSpecificApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SCAPAcr extends SCAPCommand {

	/**
	 * Cached references to AVPs already inside msg; null means not looked up yet. Each setter
	 * fills its own field on first use, so later calls edit the same AVP instead of appending a
	 * second copy. The remove methods reset the field to null.
	 */
	private Avp myAbnormalTerminationReasonAvp = null;
	private Avp myAcctCorrelationIdAvp = null;
	private Avp myDestinationRealmAvp = null;
	private Avp myEventTimeStampAvp = null;
	private Avp myOriginalSubscriptionIdAvp = null;
	private Avp myRequestedActionAvp = null;

	/**
	 * Offset added when turning a Date into the stored timestamp and subtracted when turning it
	 * back.
	 */
	private static final long secondsBw1900And1970M = 2208988800L;

	/**
	 * Takes over the message of req, marks it as a proxiable request with code 271, then appends
	 * one application-id AVP and a Subscription-Id group whose children are the type followed by
	 * the data.
	 */
	public SCAPAcr(DiameterRequest req, String subscriber,
			int subscriberType) {

		super(req.getDiameterMessage());

		// 271 = Accounting command
		msg.setCommandCode(271);
		msg.setRequestBit(true);
		msg.setProxiableBit(true);

		// Goes through addApplications, so which application-id AVP kind is written depends on the
		// vendor and accounting ids held by this ApplicationId.
		addApplications(new ApplicationId(193, 19302, 0));

		// Subscription-Id grouped AVP with its type and data
		Avp subscrId = new Avp(553, 193);
		Avp subscrType = new Avp(555, 193);
		subscrType.setData(subscriberType);
		Avp subscrData = new Avp(554, 193);
		subscrData.setData(subscriber);

		List<Avp> subAvps = new LinkedList<Avp>();
		subAvps.add(subscrType);
		subAvps.add(subscrData);
		subscrId.setData(subAvps);
		msg.add(subscrId);
	}
	
	/**
	 * Adds one application id AVP to the DiameterMessage for each given
	 * application.
	 * @param applications ID of applications.
	 */
	public final void addApplications(final ApplicationId... applications) {
		// Each id picks one AVP kind: a non-zero vendor id gives a vendor-specific AVP. Vendor 0
		// with accounting id 0 gives an Auth-Application-Id. Vendor 0 with any other accounting id
		// gives an Acct-Application-Id. An empty argument list adds nothing.
		for (ApplicationId applId : applications) {
			if (applId.getVendorId() == 0) {
				if (applId.getAcctApplId() == 0) {
					final AuthApplicationIdAvp authAppIdavp = new AuthApplicationIdAvp();
					authAppIdavp.setValue(applId.getAuthApplId());
					msg.add(authAppIdavp);
				} else {
					final AcctApplicationIdAvp acctAppIdavp = new AcctApplicationIdAvp();
					acctAppIdavp.setValue(applId.getAcctApplId());
					msg.add(acctAppIdavp);
				}
			} else {
				Avp avp = new VendorSpecificApplicationIdAvp();
				((VendorSpecificApplicationIdAvp) avp).setValue(applId);
				msg.add(avp);
			}
		}
	}

	/**
	 * Adopts a received message. It throws BadMessageException when the message is null, its
	 * command code is not 271, or it has no Subscription-Id AVP (553, vendor 193). The cached AVP
	 * fields start as null, so the first setter call picks up AVPs already present.
	 */
	public SCAPAcr(DiameterMessage msg) throws BadMessageException {
		super(msg);

		if (msg == null) {
			throw new BadMessageException(msg, "Message not Initiated");
		}
		this.msg.setRequestBit(true);
		if (msg.getCommandCode() != 271) {
			throw new BadMessageException(msg, "Message not ACR: "
					+ msg.getCommandCode());
		}

		// Check Mandatory AVP - Subscription-Id
		int index = msg.indexOf(new Avp(553, 193));
		// A negative index means no AVP with that code and vendor was found.
		if (index < 0) {
			throw new BadMessageException(msg, "No Subscriber information");
		}

	}

	/**
	 * Builds an empty proxiable ACR with no application-id or Subscription-Id AVP; callers must
	 * add those themselves.
	 */
	public SCAPAcr() {
		super(new DiameterMessage(271));
		msg.setRequestBit(true);
		msg.setProxiableBit(true);
	}

	public int getAbnormalTerminationReason() throws AvpDataException {
		try {
			// A missing AVP makes getAvp return null, so the call on it throws
			// NullPointerException, which is reported as a missing AVP. Any other failure is
			// wrapped with its text.
			return msg.getAvp(600).getAsInt();
		} catch (NullPointerException e) {
			throw new AvpDataException(
					"No Abnormal-Termination-Reason Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}
	}

	public String getAccountingCorrelationId() throws AvpDataException {
		try {
			return msg.getAvp(605).getAsUTF8String();
		} catch (NullPointerException e) {
			throw new AvpDataException("No Accounting-Correlation-Id Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}
	}

	public String getDestinationRealm() throws AvpDataException {
		try {
			return msg.getAvp(283).getAsUTF8String();
		} catch (NullPointerException e) {
			throw new AvpDataException("No Destination-Realm Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}
	}

	/**
	 * The AVP holds 32 unsigned bits, but getAsInt yields a signed int. Masking restores the
	 * unsigned value: a raw 0x80000000 reads as -2147483648 and is returned as 2147483648.
	 */
	public long getEventTimeStamp() throws AvpDataException {
		try {
			long timeStamp = msg.getAvp(610, 193)
					.getAsInt();
			timeStamp = timeStamp & 0xFFFFFFFFL;
			return timeStamp;
		} catch (NullPointerException e) {
			throw new AvpDataException("No Event-Timestamp Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}

	}

	/**
	 * Gives the same masked, unsigned value as getEventTimeStamp.
	 */
	public long getEventTimeStampAsLong() throws AvpDataException {
		try {
			long timeStamp = msg.getAvp(610, 193)
					.getAsInt();
			timeStamp = timeStamp & 0xFFFFFFFFL;
			return timeStamp;
		} catch (NullPointerException e) {
			throw new AvpDataException("No Event-Timestamp Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}

	}

	/**
	 * Returns the raw signed int without masking, so values of 2^31 and above come back negative.
	 */
	public int getEventTimeStampAsInt() throws AvpDataException {
		try {
			int timeStamp = msg.getAvp(610, 193)
					.getAsInt();
			return timeStamp;
		} catch (NullPointerException e) {
			throw new AvpDataException("No Event-Timestamp Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}
	}

	/**
	 * Works from the unsigned seconds value. Example: a stored 2208988860 minus the offset leaves
	 * 60 seconds, which becomes new Date(60000).
	 */
	public Date getEventTimeStampAsDate() throws AvpDataException {
		long timeStampRaw = getEventTimeStamp();
		// seconds between 01/01/1900 (RFC868) and 01/01/1970 (Unix timestamp)
		timeStampRaw = timeStampRaw - secondsBw1900And1970M;
		return new Date(timeStampRaw * 1000);
	}

	public SubscriptionId getOriginalSubscriptionId() throws AvpDataException {
		Object subAvps[];
		try {
			subAvps = msg.getAvp(559)
					.getDataAsGroup().toArray();
		} catch (NullPointerException e) {
			throw new AvpDataException("No Original-Subscription-Id Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}
		String subscrData = "";
		int subscType = -1;

		// A group with fewer than two children yields null instead of an exception. With two or
		// more children, a missing data or type child keeps its default, "" or -1. If a child code
		// repeats, the last occurrence wins.
		if (subAvps.length < 2) {
			return null;
		} else {
			for (int i = 0; i < subAvps.length; i++) {
				switch (((Avp) subAvps[i]).getAvpCode()) {
				case 554: // Subscription-Id-Data
					subscrData = ((Avp) subAvps[i]).getAsUTF8String();
					break;
				case 555: // Subscription-Id-Type
					subscType = ((Avp) subAvps[i]).getAsInt();
					break;
				default:
					break;
				}
			}
			return new SubscriptionId(subscrData, subscType);
		}

	}

	public int getRequestedAction() throws AvpDataException {
		try {
			return msg.getAvp(615).getAsInt();
		} catch (NullPointerException e) {
			throw new AvpDataException("No Requested-Action Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}
	}

	/**
	 * Builds one Unit per Requested-Service-Unit AVP, in message order. A null array from getAvps
	 * is treated as "none found", while an empty array gives an empty list.
	 */
	public List<Unit> getRequestedServiceUnitList() throws AvpDataException {
		Avp reqServiceUnitAvps[];

		try {
			reqServiceUnitAvps = msg.getAvps(606);
		} catch (NullPointerException e) {
			throw new AvpDataException("No Requested-Service-Unit Avps found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}

		if (reqServiceUnitAvps == null) {
			throw new AvpDataException("No Requested-Service-Unit Avps found");
		}

		Unit reqSUnit;
		LinkedList<Unit> reqServiceUnits = new LinkedList<Unit>();

		for (int i = 0; i < reqServiceUnitAvps.length; i++) {
			reqSUnit = new Unit(reqServiceUnitAvps[i]);
			reqServiceUnits.add(reqSUnit);
		}
		return reqServiceUnits;
	}

	/**
	 * Returns the Route-Record strings in message order. A null array throws; an empty array
	 * returns an empty list.
	 */
	public List<String> getRouteRecordList() throws AvpDataException {

		Avp routeAvps[];

		try {
			routeAvps = msg.getAvps(282);
		} catch (NullPointerException e) {
			throw new AvpDataException("No Route-Record Avps found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}
		if (routeAvps == null) {
			throw new AvpDataException("No Route-Record Avps found");
		}

		LinkedList<String> routeRecList = new LinkedList<String>();

		if (routeAvps.length >= 1) {
			for (int i = 0; i < routeAvps.length; i++) {
				routeRecList.add(routeAvps[i].getAsUTF8String());
			}
		}

		return routeRecList;
	}

	/**
	 * Wraps each Service-Parameter-Info AVP in a ServiceParameterInfo, keeping message order.
	 */
	public List<ServiceParameterInfo> getServiceParameterInfoList()
			throws AvpDataException {
		Avp myServiceParameterInfoAvps[];

		try {
			myServiceParameterInfoAvps = msg.getAvps(607);
		} catch (NullPointerException e) {
			throw new AvpDataException("No Service-Parameter-Info Avps found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}
		if (myServiceParameterInfoAvps == null) {
			throw new AvpDataException("No Service-Parameter-Info Avps found");
		}

		ServiceParameterInfo spInfo;
		LinkedList<ServiceParameterInfo> serviceParameterInfoList = new LinkedList<ServiceParameterInfo>();

		for (int i = 0; i < myServiceParameterInfoAvps.length; i++) {
			spInfo = new ServiceParameterInfo(myServiceParameterInfoAvps[i]);
			serviceParameterInfoList.add(spInfo);
		}
		return serviceParameterInfoList;
	}

	/**
	 * Builds one Unit per Used-Service-Unit AVP, in message order, with the same null and empty
	 * handling as the requested units.
	 */
	public List<Unit> getUsedServiceUnitList() throws AvpDataException {

		Avp myUsedServiceUnitAvps[];
		try {
			myUsedServiceUnitAvps = msg.getAvps(613);
		} catch (NullPointerException e) {
			throw new AvpDataException("No Used-Service-Unit Avp found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}
		if (myUsedServiceUnitAvps == null) {
			throw new AvpDataException("No Used-Service-Unit Avp found");
		}

		Unit usedSUnit;
		LinkedList<Unit> usedServiceUnits = new LinkedList<Unit>();

		for (int i = 0; i < myUsedServiceUnitAvps.length; i++) {
			usedSUnit = new Unit(myUsedServiceUnitAvps[i]);
			usedServiceUnits.add(usedSUnit);
		}
		return usedServiceUnits;

	}

	// set Parameters.

	public void removeAbnormalTerminationReason() {
		msg.removeAll(600, 193);
		myAbnormalTerminationReasonAvp = null;
	}

	/**
	 * The first call looks for an existing AVP (600, vendor 193) before creating one. The length
	 * is recomputed because the AVP can already sit in the message when its data changes.
	 */
	public void setAbnormalTerminationReason(int terminationReason) {
		if (myAbnormalTerminationReasonAvp == null) {
			Avp tmpAvp = msg.getAvp(600, 193);
			if (tmpAvp != null) {
				myAbnormalTerminationReasonAvp = tmpAvp;
			} else {
				myAbnormalTerminationReasonAvp = new Avp(600, 193);
				msg.add(myAbnormalTerminationReasonAvp);
			}
		}
		myAbnormalTerminationReasonAvp.setData(terminationReason);
		msg.recomputeMessageLength();
	}

	public void removeAccountingCorrelationId() {
		msg.removeAll(605, 193);
		myAcctCorrelationIdAvp = null;
	}

	public void setAccountingCorrelationId(String correlationId) {
		if (myAcctCorrelationIdAvp == null) {
			Avp tmpAvp = msg.getAvp(605, 193);
			if (tmpAvp != null) {
				myAcctCorrelationIdAvp = tmpAvp;
			} else {
				myAcctCorrelationIdAvp = new Avp(605, 193);
				msg.add(myAcctCorrelationIdAvp);
			}
		}
		myAcctCorrelationIdAvp.setData(correlationId);
		msg.recomputeMessageLength();
	}

	/**
	 * Destination-Realm is a base AVP, so it is removed with vendor 0, and the setter uses the
	 * vendor-less constructor.
	 */
	public void removeDestinationRealm() {
		msg.removeAll(283, 0);
		myDestinationRealmAvp = null;
	}

	public void setDestinationRealm(String destRealm) {
		if (myDestinationRealmAvp == null) {
			Avp tmpAvp = msg.getAvp(283);
			if (tmpAvp != null) {
				myDestinationRealmAvp = tmpAvp;
			} else {
				myDestinationRealmAvp = new Avp(283);
				msg.add(myDestinationRealmAvp);
			}
		}
		myDestinationRealmAvp.setData(destRealm);
		msg.recomputeMessageLength();
	}

	public void removeEventTimeStamp() {
		msg.removeAll(610, 193);
		myEventTimeStampAvp = null;
	}

	/**
	 * Converts milliseconds to whole seconds by integer division, dropping the milliseconds, then
	 * shifts to the 1900-based count. Example: new Date(60000) gives 60 + 2208988800 = 2208988860.
	 */
	public void setEventTimeStamp(java.util.Date date) {
		long l = date.getTime() / 1000;
		l = l + secondsBw1900And1970M;
		setEventTimeStamp(l);
	}

	/**
	 * sets the eventTimestamp. The four most significant bytes are ignored
	 * Valid value: 0 < timestamp < 2^32
	 */
	public void setEventTimeStamp(long timeStamp) {
		// Only the low 32 bits are stored. Example: 4294967301 (2^32 + 5) is written as 5, and
		// 4294967295 is stored as int -1, which the unsigned getters read back as 4294967295.
		if (myEventTimeStampAvp == null) {
			Avp tmpAvp = msg.getAvp(610, 193);
			if (tmpAvp != null) {
				myEventTimeStampAvp = tmpAvp;
			} else {
				myEventTimeStampAvp = new Avp(610, 193);
				msg.add(myEventTimeStampAvp);
			}
		}
		int fourBytetimeStamp = (int) (timeStamp & 0xFFFFFFFFL);
		myEventTimeStampAvp.setData(fourBytetimeStamp);
		msg.recomputeMessageLength();

	}

	/**
	 * Stores the int bits unchanged; a negative argument reads back through the unsigned getters
	 * as that value plus 2^32.
	 */
	public void setEventTimeStamp(int timeStamp) {
		if (myEventTimeStampAvp == null) {
			Avp tmpAvp = msg.getAvp(610, 193);
			if (tmpAvp != null) {
				myEventTimeStampAvp = tmpAvp;
			} else {
				myEventTimeStampAvp = new Avp(610, 193);
				msg.add(myEventTimeStampAvp);
			}
		}
		myEventTimeStampAvp.setData(timeStamp);
		msg.recomputeMessageLength();

	}

	public void removeOriginalSubscriptionId() {
		msg.removeAll(559, 193);
		myOriginalSubscriptionIdAvp = null;
	}

	/**
	 * Rebuilds the whole group on every call, replacing any earlier children with a new type AVP
	 * followed by a data AVP.
	 */
	public void setOriginalSubscriptionId(SubscriptionId orgSubscrId) {
		if (myOriginalSubscriptionIdAvp == null) {
			Avp tmpAvp = msg.getAvp(559, 193);
			if (tmpAvp != null) {
				myOriginalSubscriptionIdAvp = tmpAvp;
			} else {
				myOriginalSubscriptionIdAvp = new Avp(559, 193);
				msg.add(myOriginalSubscriptionIdAvp);
			}
		}
		Avp subscrIdData = new Avp(554, 193);
		subscrIdData.setData(orgSubscrId.getData());
		Avp subscrIdType = new Avp(555, 193);
		subscrIdType.setData(orgSubscrId.getType());
		LinkedList<Avp> tmpList = new LinkedList<Avp>();
		tmpList.add(subscrIdType);
		tmpList.add(subscrIdData);

		myOriginalSubscriptionIdAvp.setData(tmpList);
		msg.recomputeMessageLength();

	}

	public void removeRequestedAction() {
		msg.removeAll(615, 193);
		myRequestedActionAvp = null;
	}

	public void setRequestedAction(int reqAction) {
		if (myRequestedActionAvp == null) {
			Avp tmpAvp = msg.getAvp(615, 193);
			if (tmpAvp != null) {
				myRequestedActionAvp = tmpAvp;
			} else {
				myRequestedActionAvp = new Avp(615, 193);
				msg.add(myRequestedActionAvp);
			}
		}
		myRequestedActionAvp.setData(reqAction);
		msg.recomputeMessageLength();
	}

	public void removeRequestedServiceUnit() {
		msg.removeAll(606, 193);
		// One RequestedServiceUnitAVP contains only one Unit. When more units
		// is present all unitAvps are added
	}

	/**
	 * The Unit supplies the grouped AVP for code 606. A null result is skipped, so nothing is
	 * added.
	 */
	public void addRequestedServiceUnit(Unit reqServiceUnit) {

		Avp reqServUnit = reqServiceUnit
				.getAsAvp(606);
		if (reqServUnit != null) {
			msg.add(reqServUnit);
		}

	}

	/**
	 * Clears every existing code-606 AVP first, so the list replaces rather than extends them.
	 * Units whose getAsAvp returns null are skipped.
	 */
	public void setRequestedServiceUnitList(List<Unit> reqServiceUnits) {

		msg.removeAll(606, 193);

		Iterator<Unit> iter = reqServiceUnits.iterator();
		Unit reqServiceUnit;
		Avp reqServUnit;
		while (iter.hasNext()) {
			reqServiceUnit = iter.next();

			reqServUnit = reqServiceUnit
					.getAsAvp(606);
			if (reqServUnit != null) {
				msg.add(reqServUnit);
			}
		}

	}

	public void removeRouteRecord() {
		msg.removeAll(282, 0);
	}

	/**
	 * Appends without removing, so repeated calls build up several Route-Record AVPs in call
	 * order.
	 */
	public void addRouteRecord(String routeRecord) {
		Avp routeRecAvp = new Avp(282);
		routeRecAvp.setData(routeRecord);
		msg.add(routeRecAvp);
	}

	/**
	 * Removes all Route-Record AVPs, then adds one per list entry in list order; an empty list
	 * leaves none.
	 */
	public void setRouteRecordList(List<String> routeRecords) {
		Avp routeRecAvp;
		msg.removeAll(282, 0);
		for (int i = 0; i < routeRecords.size(); i++) {
			routeRecAvp = new Avp(282);
			routeRecAvp.setData(routeRecords.get(i));
			msg.add(routeRecAvp);
		}
	}

	public void removeServiceParameterInfo() {
		msg.removeAll(607, 193);
	}

	/**
	 * Each call appends another Service-Parameter-Info group with the type child before the value
	 * child; existing groups stay.
	 */
	public void addServiceParameterInfo(
			ServiceParameterInfo spi) {
		Avp servParamInfo = new Avp(607, 193);

		LinkedList<Avp> subAvps = new LinkedList<Avp>();

		Avp typeAvp = new Avp(608, 193);
		typeAvp.setData(spi.getType());
		Avp valueAvp = new Avp(609, 193);
		valueAvp.setData(spi.getValue());

		subAvps.add(typeAvp);
		subAvps.add(valueAvp);
		servParamInfo.setData(subAvps);
		msg.add(servParamInfo);
	}

	/**
	 * Replaces all Service-Parameter-Info groups with one group per element, built the same way as
	 * addServiceParameterInfo.
	 */
	public void setServiceParameterInfoList(List<ServiceParameterInfo> serviceParaInfos) {

		msg.removeAll(607, 193);

		Iterator<ServiceParameterInfo> iter = serviceParaInfos.iterator();
		while (iter.hasNext()) {
			ServiceParameterInfo spInfo = iter.next();

			Avp servParamInfo = new Avp(607, 193);

			LinkedList<Avp> subAvps = new LinkedList<Avp>();

			Avp typeAvp = new Avp(608, 193);
			typeAvp.setData(spInfo.getType());
			Avp valueAvp = new Avp(609, 193);
			valueAvp.setData(spInfo.getValue());

			subAvps.add(typeAvp);
			subAvps.add(valueAvp);
			servParamInfo.setData(subAvps);
			msg.add(servParamInfo);
		}
	}

	public void removeUsedServiceUnit() {
		msg.removeAll(613, 193);
		// One UsedServiceUnitAVP contains only one Unit. When more units is
		// present all unitAvps are added
	}

	public void addUsedServiceUnit(Unit usedServUnit) {

		Avp usedServiceUnitAvp = usedServUnit
				.getAsAvp(613);

		if (usedServiceUnitAvp != null) {
			msg.add(usedServiceUnitAvp);
		}

	}

	/**
	 * The old Used-Service-Unit AVPs are always removed first, so a null or empty list just clears
	 * them.
	 */
	public void setUsedServiceUnitList(List<Unit> usedServUnit) {

		msg.removeAll(613, 193);

		if (usedServUnit == null)
			return;

		if (usedServUnit.size() <= 0)
			return;

		Unit usedServiceUnit;
		Avp usedServiceUnitAvp;

		Iterator<Unit> i = usedServUnit.iterator();
		while (i.hasNext()) {
			usedServiceUnit = i.next();

			usedServiceUnitAvp = usedServiceUnit
					.getAsAvp(613);

			if (usedServiceUnitAvp != null) {
				msg.add(usedServiceUnitAvp);
			}
		}
	}
	
	/**
	 * Returns null when every check passes. Otherwise it returns an answer built on this message
	 * with result 5013, the error bit set, and every collected Failed-AVP appended.
	 */
	public SCAPAca verify() {
		Avp anAvp, fAvp;
		SCAPAca aca = null;

		verifyCommon();

		// Destination Realm
		checkForMandatoryAvp(283, 0);

		// Known base and SCAP codes pass; SCAP codes get their own check. Any other AVP is
		// reported only if its M-bit is set, and unknown AVPs without it are ignored.
		Iterator<Avp> iter = msg.iterator();
		while (iter.hasNext()) {
			anAvp = iter.next();
			switch (anAvp.getAvpCode()) {// Avp-code
			// base protocol AVPs, accepted as they are
			case 1:
			case 44:
			case 50:
			case 260:
			case 263:
			case 264:
			case 278:
			case 282:
			case 283:
			case 284:
			case 296:
			case 480:
			case 482:
			case 485:
				break;
			// SCAP AVPs, checked further
			case 553:
			case 559:
			case 600:
			case 605:
			case 606:
			case 607:
			case 610:
			case 613:
			case 615:
				checkSCAPAvp(anAvp);
				break;
			default:
				// unknown AVP with the M-bit set is reported as Failed-AVP
				if (anAvp.getMBit()) {
					// Failed-AVP (279) carries a copy of the offending AVP as its data.
					fAvp = new Avp(279);
					fAvp.setData(anAvp);
					failedAvpsM.add(fAvp);
					verifyResultCodeM = 5013;
				}
			}
		}

		// The answer is always built with 5013, whatever non-2001 value verifyResultCodeM holds.
		if ((failedAvpsM.size() > 0) || (verifyResultCodeM != 2001)) {
			try {
				aca = new SCAPAca(msg, 5013);
			} catch (BadMessageException e) {

			}
			aca.getDiameterMessage().setErrorBit(true);
			Iterator<Avp> it = failedAvpsM.iterator();
			while (it.hasNext()) {
				fAvp = it.next();
				aca.getDiameterMessage().add(fAvp);
			}
		}

		return aca;
	}

	@Override
	public boolean equals(Object obj) {
		try {
			DiameterMessage acr = ((SCAPAcr) obj).getDiameterMessage();
			return acr.getEndId() == msg.getEndId();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		if (msg != null) {
			return msg.getEndId();
		} else {
			return 0;
		}
	}

	/**
	 * Opaque value kept only on this object for the caller's use; it is not written into the
	 * Diameter message.
	 */
	private Object additionalInfo = null;

	public void setAdditionalInfo(Object key) {
		additionalInfo = key;
	}

	public Object getAdditionalInfo() {
		return additionalInfo;
	}

}
