/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import java.util.ArrayList;
import java.util.List;

/** The Vendor-Specific-Application-Id AVP (code 260): Vendor-Id with an Auth- or Acct-Application-Id. */
public class VendorSpecificApplicationIdAvp extends Avp {
	public static final int AVP_CODE = 260;

	public VendorSpecificApplicationIdAvp() {
		super(AVP_CODE);
		setName("Vendor-Specific-Application-Id");
		setType(GROUPED);
	}

	public void setValue(ApplicationId id) {
		List<Avp> avps = new ArrayList<Avp>();
		Avp vendor = new Avp(266);
		vendor.setData(id.getVendorId());
		avps.add(vendor);
		if (id.getAuthApplId() != 0) {
			avps.add(new AuthApplicationIdAvp(id.getAuthApplId()));
		}
		if (id.getAcctApplId() != 0) {
			avps.add(new AcctApplicationIdAvp(id.getAcctApplId()));
		}
		setData(avps);
	}
}
