/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/** The Accounting-Record-Number AVP (code 485). */
public class AccountingRecordNumberAvp extends Unsigned32 {
	public static final int AVP_CODE = 485;

	public AccountingRecordNumberAvp() {
		super(AVP_CODE);
		setName("Accounting-Record-Number");
	}

	public AccountingRecordNumberAvp(int value) {
		this();
		setValue(value);
	}
}
