/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

/** The Accounting-Record-Type AVP (code 480). */
public class AccountingRecordTypeAvp extends Integer32 {
	public static final int AVP_CODE = 480;

	public AccountingRecordTypeAvp() {
		super(AVP_CODE);
		setName("Accounting-Record-Type");
		setType(ENUMERATED);
	}

	public AccountingRecordTypeAvp(int value) {
		this();
		setValue(value);
	}
}
