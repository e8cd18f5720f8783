/*
 * Static helpers: parse a textual AVP dump into AVP objects through an AvpDumpNode, and build a
 * parser from a definition entry or from an existing AVP.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class DiameterUtil
{

	public static List<Avp> parseAvpAny(String anAvpAsString, Logger myLogger) {
		List<Avp> retVal = new LinkedList<Avp>();
		AvpDumpNode d = new AvpDumpNode(myLogger);
		try {
			d.setMapValue(null, anAvpAsString, null, 0);
			Avp avp = d.getAvp();
			// getAvp is called until it returns null, collecting each AVP in order.
			while (null != avp) {
				retVal.add(avp);
				avp = d.getAvp();
			}
		} catch (ModelException e) {
			// On a parse error the stack trace is printed and the AVPs collected so far are
			// returned.
			e.printStackTrace();
		}
		return retVal;
		
	}

	public static DiameterParser createParser(AvpDefEntry def) throws ModelException {
		return new DiameterParserImpl(def);
	}

	public static DiameterParser createParser(Avp theAvp) {
		try {
			// A null AVP name becomes an empty string.
			AvpDefEntry def = new AvpDefEntry(
					theAvp.getName()==null?"":theAvp.getName(), 
					theAvp.getAvpCode(), 
					theAvp.getVendorId(), 
					theAvp.getType(), 
					false,
					new EnumValue[0],
					"",
					""
					);
			return createParser(def);
		} catch (CompileException e) {
			e.printStackTrace();
		} catch (ModelException e) {
			e.printStackTrace();
		}
		// Returns null when no definition or parser could be built.
		return null;
	}
}
