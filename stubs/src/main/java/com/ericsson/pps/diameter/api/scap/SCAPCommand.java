/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.ApplicationId;
import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import java.util.ArrayList;
import java.util.List;

/** The AVPs that SCAP requests and answers share, read from and written to their message. */
abstract class SCAPCommand {
	static final int VENDOR = 193;
	final DiameterMessage msg;

	SCAPCommand(DiameterMessage msg) {
		this.msg = msg;
	}

	public DiameterMessage getDiameterMessage() {
		return msg;
	}

	Avp required(int code, int vendorId) throws AvpDataException {
		Avp avp = msg.getAvp(code, vendorId);
		if (avp == null) {
			throw new AvpDataException("No AVP " + code + " found");
		}
		return avp;
	}

	/** Replaces the AVPs of the code with a new one, which is returned for its data to be set. */
	Avp put(int code, int vendorId) {
		msg.removeAll(code, vendorId);
		Avp avp = new Avp(code, vendorId);
		msg.add(avp);
		return avp;
	}

	static Avp avp(int code, int vendorId, Object value) {
		Avp avp = new Avp(code, vendorId);
		if (value instanceof Integer) {
			avp.setData(((Integer) value).intValue());
		} else if (value instanceof Long) {
			avp.setData(((Long) value).longValue());
		} else if (value instanceof Double) {
			avp.setData(((Double) value).doubleValue());
		} else if (value instanceof Avp) {
			avp.setData((Avp) value);
		} else {
			avp.setData(String.valueOf(value));
		}
		return avp;
	}

	static List<Avp> group(Avp... avps) {
		List<Avp> list = new ArrayList<Avp>();
		for (Avp avp : avps) {
			if (avp != null) {
				list.add(avp);
			}
		}
		return list;
	}

	public String getSessionId() throws AvpDataException {
		Avp avp = msg.getAvp(263);
		return avp == null ? null : avp.getAsUTF8String();
	}

	/** The Session-Id goes first, right after the header. */
	public void setSessionId(String sessionId) {
		msg.removeAll(263, 0);
		msg.add(0, avp(263, 0, sessionId));
	}

	public String getOriginHostId() throws AvpDataException {
		return required(264, 0).getAsUTF8String();
	}

	public void setOriginHostId(String host) {
		put(264, 0).setData(host);
	}

	public String getOriginRealm() throws AvpDataException {
		return required(296, 0).getAsUTF8String();
	}

	public void setOriginRealm(String realm) {
		put(296, 0).setData(realm);
	}

	public int getOriginStateId() throws AvpDataException {
		return required(278, 0).getAsInt();
	}

	public void setOriginStateId(int id) {
		put(278, 0).setData(id);
	}

	public void setOriginStateId(String id) {
		setOriginStateId(Integer.parseInt(id.trim()));
	}

	public String getUserName() throws AvpDataException {
		return required(1, 0).getAsUTF8String();
	}

	public void setUserName(String name) {
		put(1, 0).setData(name);
	}

	public int getAccountingRecordType() throws AvpDataException {
		return required(480, 0).getAsInt();
	}

	public void setAccountingRecordType(int type) {
		put(480, 0).setData(type);
	}

	public int getAccountingRecordNumber() throws AvpDataException {
		return required(485, 0).getAsInt();
	}

	public void setAccountingRecordNumber(int number) {
		put(485, 0).setData(number);
	}

	/** -1 when the message has none. */
	public int getAccountingInterimInterval() throws AvpDataException {
		Avp avp = msg.getAvp(482);
		return avp == null ? -1 : avp.getAsInt();
	}

	public void setAccountingInterimInterval(int interval) {
		put(482, 0).setData(interval);
	}

	public String getAccountingRADIUSSessionId() throws AvpDataException {
		return required(44, 0).getAsUTF8String();
	}

	public void setAccountingRADIUSSessionId(String id) {
		put(44, 0).setData(id);
	}

	public String getAccountingMultiSessionId() throws AvpDataException {
		return required(50, 0).getAsUTF8String();
	}

	public long getAccountingSubSessionId() throws AvpDataException {
		return required(287, 0).getAsLong();
	}

	public SubscriptionId getSubscriptionId() throws AvpDataException {
		return SubscriptionId.from(required(553, VENDOR));
	}

	public void setSubscriptionId(SubscriptionId id) {
		msg.removeAll(553, VENDOR);
		msg.add(id.getAsAvp(553));
	}

	/** The Proxy-Info AVPs. */
	public List<Avp> getProxyInfoList() throws AvpDataException {
		Avp[] avps = msg.getAvps(284);
		return avps == null ? null : group(avps);
	}

	public void setVendorSpecificApplicationId(ApplicationId id) {
		Avp vendor = avp(266, 0, id.getVendorId());
		Avp app = id.getAcctApplId() != 0 ? avp(259, 0, id.getAcctApplId()) : avp(258, 0, id.getAuthApplId());
		put(260, 0).setData(group(vendor, app));
	}

	public String toString() {
		return getClass().getSimpleName() + " " + msg;
	}
}
