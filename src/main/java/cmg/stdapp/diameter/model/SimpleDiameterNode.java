package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract model node implementation
 * representing a simple <code>Avp</code>.
 * <p>
 * One instance of this class represents  
 * one and only one instance of <code>Avp</code>.
 * <p>
 * Multiple occurrences of such <code>Avp</code> type 
 * is modelled with a surrounding <code>ArrayNode</code>.
 */
abstract class SimpleDiameterNode extends DiameterNode implements MapEntryInterface {
	/**
	 * Includes the trailing dot. toString strips it, so "cmg.stdapp.diameter.model.TimeNode"
	 * becomes "TimeNode" and then "Time".
	 */
	private static final String PACKAGE_NAME = SimpleDiameterNode.class.getPackage().getName() + '.';
	private static final int PACKAGE_NAME_LEN = PACKAGE_NAME.length();

	/**
	 * Null means no value is held. A node holds at most one value, and a second set is rejected
	 * until clear or getAvp.
	 */
	private Object m_value = null;

	/**
	 * Contructs a <code>SimpleDiameterNode</code>.
	 * @param name
	 * @param avpCode AVP Code
	 * @param mFlag AVP M flag
	 * @param emptyAvp Concrete <code>com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.AvpDataType</code> 
	 * @param aLogger
	 */
	public SimpleDiameterNode(String name, int avpCode, boolean mFlag, Avp emptyAvp, Logger aLogger) {
		super(name, avpCode, mFlag, emptyAvp, aLogger);
		listTypeAvpsReturned = false;
	}

	/**
	 * Contructs a <code>SimpleDiameterNode</code>.
	 * @param name
	 * @param avpCode AVP Code
	 * @param vendorId VendorId
	 * @param mFlag AVP M flag
	 * @param emptyAvp Concrete <code>com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.AvpDataType</code> 
	 * @param aLogger
	 */
	public SimpleDiameterNode(String name, int avpCode, int vendorId, boolean mFlag, Avp emptyAvp, Logger aLogger) {
		super(name, avpCode, vendorId, mFlag, emptyAvp, aLogger);
		listTypeAvpsReturned = false;
	}

	public Object clone() throws CloneNotSupportedException {
		if (loggerLevelOn)
		{
	          myLogger.log(Level.FINER, 
	        		  "Simple Diameter node -" + Integer
	                  .toHexString(hashCode()) + ". Cloning the node =" + super.toString());
		}
		SimpleDiameterNode clone = (SimpleDiameterNode) super.clone();
		if (loggerLevelOn)
		{
	          myLogger.log(Level.FINER, 
	        		  "Simple Diameter node -" + Integer
	                  .toHexString(hashCode()) + ". Cloned the node =" + super.toString() + ",\nclone=" + clone);
		}
		// The clone starts empty, so a value held by the original is never carried into the copy.
		clone.m_value = null;
		return clone;
	}

	/**
	 * Returns non-<code>null</code> if a value is stored.
	 * @return Object
	 */
	protected Object getValue() {
		return m_value;
	}

	public Object getMapValue(String key, List<ModelNode> referenceNodes, int index) {
		return m_value;
	}

	public void setMapValue(String key, Object o, List<ModelNode> referenceNodes, int index) throws ModelException {
		// Checked before the empty-value test, so a second call fails even when its input is
		// empty.
		if (m_value != null) {
			//Ambiguity exception
			String keystr = getKey();
			keystr = (keystr != null ? " (" + keystr + ")" : "" );
			 throw new  ParseException(getName() + ": AVP repeated"
					+ keystr + " [" + o + ']'); 
		}
		// Null, or any value whose toString is empty, leaves the node empty; normalizeMapValue
		// never sees these.
		if (o== null || o.toString().equals(""))
		{
			m_value = null;
			return;
		}
		m_value = normalizeMapValue(o);
	}
	
	abstract Object normalizeMapValue(Object o) throws ModelException;
	abstract Object extractValueFromAvp(Avp avp) throws AvpDataException;

	public void setAvp(Avp avp) throws ModelException {
		// A second AVP for the same node is reported as 5009, with the repeated AVP attached as
		// the failed AVP.
		if (m_value != null) {
			// DuplicateAvp failure: AVP occurs too many times
			throw new ParseExceptionWithFailedAvp(avp, 5009, getName()
					+ ": AVP repeated " + new AvpId(avp).toString() + " (" + getKey() + ')');
		}
		try {
			m_value = extractValueFromAvp(avp);
		} catch (AvpDataException ade) {
			// Extraction failures are reported as 5014 with the offending AVP attached.
			throw new ParseExceptionWithFailedAvp(avp, 5014, getName()
					+ ": Failed to extract value from AVP: " + ade.getMessage()
					+ ' ' + new AvpId(avp).toString(), ade);
		}
	}
	
	abstract Avp createAvp(Object o);

	public Avp getAvp() {
		if (m_value == null) {
			return null;
		}
		Avp avp = createAvp(m_value);
		avp.setAvpCode(getAvpCode());
		// A vendor ID of 0 means none is set on the outgoing AVP.
		if (getVendorId() != 0) {
			avp.setVendorId(getVendorId());
		}
		avp.setMBit(isMFlagSet());
		// getAvp consumes the value: a second call returns null, and the node accepts a new value.
		m_value = null;
		return avp;
	}

	public List<Avp> getAvpList() {
		List<Avp> avps = new ArrayList<Avp>();
		// With no value held, the list contains one null element rather than being empty.
		avps.add(getAvp());
		return avps;
	}

	void clear() {
		m_value = null;
	}

	void fillMapEntryArray(MapEntryArray mapEntryArray) throws ModelException {
		// Nodes without a key are not exposed in the map.
		if (getKey() != null) {
			mapEntryArray.add(getKey(), this, null, null);
		}
	}
	
	void fillMapEntryArray(MapEntryArray mapEntryArray, MapEntryInterface topRefNode, List<ModelNode> nodes, List<String> separators) throws ModelException {
		if (getKey() != null) {
			// Appends this node to the caller's path list before registering it.
			nodes.add(this);
			mapEntryArray.add(getKey(), topRefNode, nodes, separators);
		}
	}

	public String toString() {
		String tagName = getClass().getName();
		if (tagName.startsWith(PACKAGE_NAME)) {
			tagName = tagName.substring(PACKAGE_NAME_LEN);
		}
		if (tagName.endsWith("Node")) {
			tagName = tagName.substring(0, tagName.length()-4);
		}
		return super.toString() + " " + Integer.toHexString(hashCode())
				+ " <" + tagName 
				+ " id=" + getId() 
				+ " avpcode=" + getAvpCode() 
				+ " name=" + getName() 
				+ " key=" + getKey() 
				+ " value=\"" + getMapValue(null, null, 0)
				+ "\"/>";
	}

}
