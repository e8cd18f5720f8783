/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.base.DiameterConfig;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import com.ericsson.pps.diameter.api.base.NoRouteException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** A SCAP Accounting-Request (command 271, application 19302 of vendor 193). */
public class SCAPAcr extends SCAPCommand {
	static final int APPLICATION_ID = 19302;
	private static final AtomicLong SESSIONS = new AtomicLong(System.currentTimeMillis());
	private Object additionalInfo;

	/** A new ACR for the subscriber, with a new Session-Id, to be submitted. */
	public SCAPAcr(String subscriptionIdData, int subscriptionIdType) {
		super(new DiameterMessage(DiameterConfig.getStack().createDiameterRequest(271, APPLICATION_ID)));
		setSessionId(DiameterConfig.getStack().getDiameterConfig().getOwnFQDN() + ";" + SESSIONS.incrementAndGet());
		setVendorSpecificApplicationId(new com.ericsson.pps.diameter.api.base.ApplicationId(VENDOR, APPLICATION_ID, 0));
		setSubscriptionId(new SubscriptionId(subscriptionIdData, subscriptionIdType));
	}

	/** A received ACR. */
	SCAPAcr(DiameterMessage msg) {
		super(msg);
	}

	/** Sends the ACR; the listener gets the ACA, or null when none comes in time. */
	public void submit(final SCAPAsynchronousAnswerListener listener) throws NoRouteException, IOException {
		try {
			((DiameterRequest) msg.getMessage()).send((answer, request) -> listener
					.processAnswer(answer == null ? null : new SCAPAca(new DiameterMessage(answer)), this));
		} catch (com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException e) {
			throw new NoRouteException(e.getMessage());
		} catch (com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException e) {
			throw new NoRouteException("Bad Destination-Realm: " + e.getMessage());
		}
	}

	/** Data that goes with the ACR inside this node only. */
	public Object getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(Object info) {
		additionalInfo = info;
	}

	public void setDestinationRealm(String realm) {
		put(283, 0).setData(realm);
	}

	public void setAbnormalTerminationReason(int reason) {
		put(600, VENDOR).setData(reason);
	}

	public void setAccountingCorrelationId(String id) {
		put(605, VENDOR).setData(id);
	}

	public void setRequestedAction(int action) {
		put(615, VENDOR).setData(action);
	}

	/** Event-Timestamp in seconds since 1900-01-01 UTC, as the AVP carries it. */
	public void setEventTimeStamp(long timeStamp) {
		put(610, VENDOR).setData((int) timeStamp);
	}

	public Date getEventTimeStampAsDate() throws AvpDataException {
		long seconds = required(610, VENDOR).getAsInt() & 0xFFFFFFFFL;
		return new Date((seconds - 2208988800L) * 1000);
	}

	public SubscriptionId getOriginalSubscriptionId() throws AvpDataException {
		return SubscriptionId.from(required(559, VENDOR));
	}

	public void setOriginalSubscriptionId(SubscriptionId id) {
		msg.removeAll(559, VENDOR);
		msg.add(id.getAsAvp(559));
	}

	public void addRequestedServiceUnit(Unit unit) {
		msg.add(unit.getAsAvp(606));
	}

	public List<Unit> getRequestedServiceUnitList() throws AvpDataException {
		return units(606);
	}

	public void addUsedServiceUnit(Unit unit) {
		msg.add(unit.getAsAvp(613));
	}

	public List<Unit> getUsedServiceUnitList() throws AvpDataException {
		return units(613);
	}

	private List<Unit> units(int code) throws AvpDataException {
		List<Unit> list = new ArrayList<Unit>();
		for (Avp avp : list(code)) {
			list.add(Unit.from(avp));
		}
		return list;
	}

	private Avp[] list(int code) throws AvpDataException {
		Avp[] avps = msg.getAvps(code, VENDOR);
		if (avps == null) {
			throw new AvpDataException("No AVP " + code + " found");
		}
		return avps;
	}

	public void addServiceParameterInfo(ServiceParameterInfo info) {
		msg.add(info.getAsAvp());
	}

	public List<ServiceParameterInfo> getServiceParameterInfoList() throws AvpDataException {
		List<ServiceParameterInfo> infos = new ArrayList<ServiceParameterInfo>();
		for (Avp avp : list(607)) {
			infos.add(ServiceParameterInfo.from(avp));
		}
		return infos;
	}
}
