/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

/** A Subscription-Id: Subscription-Id-Data (554) and Subscription-Id-Type (555). */
public class SubscriptionId {
	private final String data;
	private final int type;

	public SubscriptionId(String data, int type) {
		this.data = data;
		this.type = type;
	}

	static SubscriptionId from(Avp group) throws AvpDataException {
		String data = "";
		int type = -1;
		for (Avp sub : group.getDataAsGroup()) {
			if (sub.getAvpCode() == 554) {
				data = sub.getAsUTF8String();
			} else if (sub.getAvpCode() == 555) {
				type = sub.getAsInt();
			}
		}
		return new SubscriptionId(data, type);
	}

	Avp getAsAvp(int code) {
		Avp avp = new Avp(code, SCAPCommand.VENDOR);
		avp.setData(SCAPCommand.group(SCAPCommand.avp(555, SCAPCommand.VENDOR, type),
				SCAPCommand.avp(554, SCAPCommand.VENDOR, data)));
		return avp;
	}

	public String getData() {
		return data;
	}

	public int getType() {
		return type;
	}
}
