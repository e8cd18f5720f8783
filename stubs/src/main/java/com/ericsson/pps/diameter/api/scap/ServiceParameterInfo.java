/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

/** A Service-Parameter-Info: Service-Parameter-Type (608) and Service-Parameter-Value (609). */
public class ServiceParameterInfo {
	private final int type;
	private final String value;

	public ServiceParameterInfo(int type, String value) {
		this.type = type;
		this.value = value;
	}

	static ServiceParameterInfo from(Avp group) throws AvpDataException {
		int type = -1;
		String value = "";
		for (Avp sub : group.getDataAsGroup()) {
			if (sub.getAvpCode() == 608) {
				type = sub.getAsInt();
			} else if (sub.getAvpCode() == 609) {
				value = sub.getAsUTF8String();
			}
		}
		return new ServiceParameterInfo(type, value);
	}

	Avp getAsAvp() {
		Avp avp = new Avp(607, SCAPCommand.VENDOR);
		avp.setData(SCAPCommand.group(SCAPCommand.avp(608, SCAPCommand.VENDOR, type),
				SCAPCommand.avp(609, SCAPCommand.VENDOR, value)));
		return avp;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
