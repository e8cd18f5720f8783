/*
 * Builds an Unsigned32 AVP with the private code 544 holding a currency code, which the
 * constructor stores through setValue.
 */
package cmg.stdapp.diameterscap.r3;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/**
 * The CurrencyCodeAvp class describes the AVP Currency-Code
 * 
 * 
 */


public class CurrencyCodeAvp extends Unsigned32 {
	
	private static final long serialVersionUID = 5762564491291982631L;
	
	private static final int AVP_CODE = 544;
	
	public CurrencyCodeAvp(long value) { 
		super(AVP_CODE, 193);
		setValue(value);
	}
}
