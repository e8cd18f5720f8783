/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.base;

import java.util.ArrayList;
import java.util.List;

/** An AVP of the SCAP API: a view of the AVP of the RFC API. */
public class Avp {
	/**
	 * Wraps an AVP of the RFC API and passes each call on to it. The getters turn the RFC API's
	 * AvpDataException into this API's, keeping the message, and the group reader wraps each
	 * sub-AVP in a new view.
	 */
	final com.ericsson.pps.diameter.rfcapi.base.avp.Avp avp;

	public Avp(int code) {
		this(code, 0);
	}

	public Avp(int code, int vendorId) {
		this(new com.ericsson.pps.diameter.rfcapi.base.avp.Avp(code, vendorId));
	}

	/** A copy of the other AVP. */
	public Avp(Avp other) {
		this(new com.ericsson.pps.diameter.rfcapi.base.avp.Avp(other.avp));
	}

	Avp(com.ericsson.pps.diameter.rfcapi.base.avp.Avp avp) {
		this.avp = avp;
	}

	static AvpDataException convert(com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException e) {
		return new AvpDataException(e.getMessage());
	}

	public int getAvpCode() {
		return avp.getAvpCode();
	}

	public int getVendorId() {
		return avp.getVendorId();
	}

	public int getAsInt() throws AvpDataException {
		try {
			return avp.getAsInt();
		} catch (com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException e) {
			throw convert(e);
		}
	}

	public long getAsLong() throws AvpDataException {
		try {
			return avp.getAsLong();
		} catch (com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException e) {
			throw convert(e);
		}
	}

	public double getAsDouble() throws AvpDataException {
		try {
			return avp.getAsDouble();
		} catch (com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException e) {
			throw convert(e);
		}
	}

	public String getAsUTF8String() throws AvpDataException {
		try {
			return avp.getAsUTF8String();
		} catch (com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException e) {
			throw convert(e);
		}
	}

	public List<Avp> getDataAsGroup() throws AvpDataException {
		try {
			List<Avp> list = new ArrayList<Avp>();
			for (com.ericsson.pps.diameter.rfcapi.base.avp.Avp sub : avp.getDataAsGroup()) {
				list.add(new Avp(sub));
			}
			return list;
		} catch (com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException e) {
			throw convert(e);
		}
	}

	public void setData(int value) {
		avp.setData(value);
	}

	public void setData(long value) {
		avp.setData(value);
	}

	public void setData(double value) {
		avp.setData(value);
	}

	public void setData(String value) {
		avp.setData(value);
	}

	/** Makes this a Grouped AVP holding the one AVP. */
	public void setData(Avp sub) {
		avp.setData(sub.avp);
	}

	/** Makes this a Grouped AVP holding the AVPs. */
	public void setData(List<Avp> subs) {
		List<com.ericsson.pps.diameter.rfcapi.base.avp.Avp> list = new ArrayList<com.ericsson.pps.diameter.rfcapi.base.avp.Avp>();
		for (Avp sub : subs) {
			list.add(sub.avp);
		}
		avp.setData(list);
	}

	public String toString() {
		return avp.toString();
	}
}
