package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Logger;

/**
 * Model node class lor Time values.
 * 
 * Representing a <code>Time</code> Avp.
 * <p>
 * The Time type is defined in the same way as the Unsigned32 type, and has the same representation.
 * Note : A realistic use case is Expiration-Date
 * 
 */
class TimeNode extends Unsigned32Node {

    // Time is an unsigned32 value indicating the number of seconds since 1900-01-01. 
    // This wraps in year 2036 - avoid using it!
    /** 2208988800. The number of seconds between 1900-01-01 and 1970-01-01*/
    public static final long SECONDS_OFFSET_1900_1970 = 2208988800L;
    /** Avp date format. Default format is a simple seconds value.*/
	public String m_DateFormat = "";
	
	/**
	 * Contructs a <code>TimeNode</code>.
	 * In the XML protocol definition the only special things 
	 * for <code>Time</code> is the DateFormat attribute.
	 * This is inhereted from the regular <code>@format</code> attribute.
	 * @param name
	 * @param avpCode  AVP type degree attribute.
	 * @param vendorId VendorId attribute
	 * @param mFlag AVP M flag
	 * @param aDateFormat 
	 * @param aLogger
	 */
	public TimeNode(String name, int avpCode, int vendorId, boolean mFlag, String aDateFormat, Logger aLogger) {
		super(name, avpCode, vendorId, mFlag, aLogger);
		m_DateFormat = aDateFormat;
	}

	@Override
	public int getAvpType() {
		// Reports type 9 in place of the Unsigned32 type; the wire form is the same.
		return 9;
	}
	
	@Override
	public Object extractValueFromAvp(Avp avp) throws AvpDataException {
		// Exactly 4 octets are required. Any other length raises AvpDataException, which
		// SimpleDiameterNode.setAvp reports as 5014.
		if (avp.getDataLength() != 4) {
			throw new AvpDataException(getName() + ": Corrupt Time Avp: Data length not 4 octets");
		}
		return avp.getAsUint();
	}

	/**
	 * Given a seconds since 1900 value
	 * it is either formated as seconds since epoch (1970)
	 * or converted to the DateFormat  
	 * <p>
	 * The Time data type is an unsigned 32 bit value, 
	 * containing the number of seconds that have passed 
	 * since 1900-01-01 00:00:00 UTC of the Gregorian calendar. 
	 * In order to avoid having to check whether a computer 
	 * system uses 32-bit or 64-bit
	 * time values, this data type will wrap in year 2036.
	 * A 32 bits value is large enough to hold all possible 
	 * 31-bits values, so a 32 bit data field is sufficient. 
	 * Note that this Date and time type is simplified
	 * and not compliant with the full definition. 
	 * However, the application is responsible for 
	 * ensuring that the resolution is sufficient.] 
	 * (examples: "From 2046-01-01", "Not later than 13:37 on 2096-10-12").
	 * 
	 * @return Date as response
	 */
	@Override
	public Object getMapValue(String key, List<ModelNode> referenceNodes, int index) {
		Object m_Value=super.getValue();
		// With no format, the raw seconds-since-1900 value is returned unchanged.
		if ( m_DateFormat.equals("") ||m_Value==null){ 
			return m_Value;
		}
		try {
			GregorianCalendar aGregorianCalendar = new GregorianCalendar();
			// Example: stored 2209075200 minus 2208988800 gives 86400 s, which is 86400000 ms
			// after 1970, i.e. 1970-01-02 00:00 UTC.
			long aLongValue=Long.parseLong(m_Value.toString())-SECONDS_OFFSET_1900_1970;
			aLongValue=aLongValue*1000L;//convert to mseconds)
			Date aActualDate=new Date(aLongValue);
			aGregorianCalendar.setTime(aActualDate);
			// Built per call because SimpleDateFormat keeps mutable state and must not be shared
			// across threads.
			SimpleDateFormat formatter = new SimpleDateFormat(m_DateFormat);
			String aDate = formatter.format(aGregorianCalendar.getTime());
			return aDate;
		} catch (Exception e) {
			// Any failure, such as an invalid pattern, yields the raw stored value.
			return m_Value; //do nothing, it will return the original value
		}
		
	}
	
	@Override
	Object normalizeMapValue(Object o) throws ModelException {
		// Numbers are taken as seconds since 1900 already, and no offset is applied.
		if (o instanceof Number) {
			return o;
		}
		GregorianCalendar aGregorianCalendar = new GregorianCalendar();
		// SimpleDateFormat parses in the default time zone unless the pattern carries a zone.
		SimpleDateFormat formatter = new SimpleDateFormat(m_DateFormat);
		try {
			aGregorianCalendar.setTime(formatter.parse(o.toString()));
		} catch (java.text.ParseException pe) {
			try {
				// Text that does not match the pattern is tried as plain seconds since 1900. If
				// that fails too, null is returned and the node stays empty.
				return Long.valueOf(o.toString());
			} catch (Exception ignore) {
				return null;
			}
		}
		// Milliseconds are truncated to seconds and moved to the 1900 base: 1970-01-02 00:00 UTC
		// gives 86400 + 2208988800 = 2209075200.
		return aGregorianCalendar.getTimeInMillis()/1000L + SECONDS_OFFSET_1900_1970;
	}
	
	public String toString() {
		String s = "";
		Object m_Value = getValue();
		// Non-numeric values fall back to the generic form.
		if (m_Value == null || !(m_Value instanceof Number)) {
			return super.toString();
		}
		long seconds = ((Number)m_Value).longValue();
		// Values before 1970 would give negative milliseconds, so they use the generic form.
		if (seconds < SECONDS_OFFSET_1900_1970) {
			return super.toString();
		}
		//convert seconds to milli seconds since 1970
		long millis = (seconds - SECONDS_OFFSET_1900_1970) * 1000;
		s = "<Time" 
			+ " id=" + getId() 
			+ " name=" + getName() 
			+ " key=" + getKey()
			+ " value=\"" + getMapValue(null, null, 0)
			+ "\" time=\"" + new Date(millis).toString() + "\"/>";
		return s; 
	}

}
