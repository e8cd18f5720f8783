/*
 * Maps a UTF8String AVP to a Java String: map values are stored as their toString, written out in
 * a new UTF8String AVP and read back with getAsUTF8String.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

import java.util.logging.Logger;

/**
 * Concrete model node implementation
 * for  a Diameter AVP of type <code>UTF8String</code>.
 */
class UTF8StringNode extends SimpleDiameterNode {

	public UTF8StringNode(String name, int avpCode, int vendorId, boolean mFlag, Logger aLogger) {
		super(name, avpCode, vendorId, mFlag, new UTF8String(), aLogger);
	}
	
	@Override
	public int getAvpType() {
		return 10;
	}
	@Override
	Object normalizeMapValue(Object o) {
		// Any object is accepted; Integer 42 is stored as "42". setMapValue filters out null and
		// empty input before calling this.
		return o.toString();
	}
	
	@Override
	public Avp createAvp(Object o) {
		UTF8String avp = new UTF8String();
		avp.setValue(o.toString());
		return avp;
	}
	@Override
	public Object extractValueFromAvp(Avp avp) throws AvpDataException {
		return avp.getAsUTF8String();
	}
}
