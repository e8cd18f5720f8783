/*
 * Implements DiameterParser over a single SimpleDiameterNode built from a definition entry; every
 * call shares that node, so concurrent calls would share its state.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import java.util.List;
import java.util.logging.Logger;

class DiameterParserImpl implements DiameterParser {
	final SimpleDiameterNode node;

	DiameterParserImpl(AvpDefEntry def) throws ModelException {
		node = ParserImpl.createSimpleDiameterNode(def);
	}

	@Override
	public Object getValue(String anAvpAsString) {
		Object retVal = null;

		// If the text holds several AVPs, the value of the last one is returned; null if there are
		// none.
		List<Avp> avps = parse(anAvpAsString, null);

		if (null != avps)
			for (Avp avp : avps)
				retVal = getValue(avp);

		return retVal;
	}

	@Override
	public List<Avp> parse(String anAvpAsString, Logger myLogger) {
		return DiameterUtil.parseAvpAny(anAvpAsString, myLogger);
	}

	@Override
	public Avp getAvp(Object data) throws ModelException {
		// Clears leftover state from earlier calls before building the AVP.
		node.clear();
		return node.createAvp(node.normalizeMapValue(data));
	}
	
	@Override
	public Object getValue(Avp avp) {
		Object retVal = null;
		// On an extraction error the stack trace is printed and null is returned.
		try {
			retVal = node.extractValueFromAvp(avp);
		} catch (AvpDataException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	public String getName() {
		return node.getName();
	}

	@Override
	public int getAvpCode() {
		return node.getAvpCode();
	}

	@Override
	public int getVendorId() {
		return node.getVendorId();
	}

	@Override
	public String getOccurrenceValue() {
		return node.getOccurrenceValue();
	}
}
