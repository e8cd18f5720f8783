/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;
import java.io.IOException;
import java.net.URISyntaxException;

/** The Redirect-Host AVP (code 292). */
public class RedirectHostAvp extends UTF8String {
	public static final int AVP_CODE = 292;

	public RedirectHostAvp() {
		super(AVP_CODE);
		setName("Redirect-Host");
		setType(DIAMETER_URI);
	}

	/** The AVP with the DiameterURI; AvpDataException when it does not parse. */
	public RedirectHostAvp(String value) throws AvpDataException {
		this();
		try {
			new DiameterUri(value);
		} catch (IOException | URISyntaxException e) {
			throw new AvpDataException("Bad DiameterURI " + value + ": " + e.getMessage());
		}
		setData(value);
	}
}
