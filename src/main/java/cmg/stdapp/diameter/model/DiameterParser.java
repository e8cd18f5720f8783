/*
 * Converts between data values, textual AVP dumps and AVP objects for one AVP definition, and
 * exposes that definition's name, code, vendor id and occurrence rule.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.List;
import java.util.logging.Logger;

public interface DiameterParser {
	public String getName();
	public String getOccurrenceValue();
	public int getVendorId();
	public int getAvpCode();

	public List<Avp> parse(String anAvpAsString, Logger myLogger);
	public Avp getAvp(Object data) throws ModelException;
	public Object getValue(Avp avp);
	public Object getValue(String anAvpAsString);
}
