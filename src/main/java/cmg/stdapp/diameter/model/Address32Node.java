/*
 * Holds an address-valued Diameter AVP node that takes IPv4, IPv6 or MAC addresses, both as text
 * and as raw data of 4, 16 or 6 bytes. normalizeMapValue parses text into bytes, and
 * extractValueFromAvp decodes received AVP data into text; both keep the raw bytes in m_bytes.
 * createAvp then builds an AVP from those kept bytes and clears them, so it has to follow one of
 * those two calls, and each set of kept bytes is used once. The static converters are the
 * pattern-checked parsers and formatters this flow relies on.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import java.util.logging.Logger;
import java.util.regex.Pattern;

@SuppressWarnings("boxing")
class Address32Node extends SimpleDiameterNode {
    private static final byte[]  EMPTY_BYTES4 = new byte[4];
    
    public static final char     IPV4_DELIM           = '.';
    static final Pattern		 IPV4_MATCH_PATTERN   =
                                                          Pattern.compile("[0-9]{1,3}(\\.[0-9]{1,3}){3}");
    static final Pattern		 IPV4_SPLIT_PATTERN     = Pattern.compile("\\.");
    
    public static final char     IPV6_DELIM           = ':';
    /**
     * Accepts any string of hex digits and colons that has at least one colon. Group count, group
     * size and use of "::" are checked in IPv6AddressToBytes.
     */
    static final Pattern		 IPV6_MATCH_PATTERN   =
                                                          Pattern.compile("[0-9a-fA-F:]*:[0-9a-fA-F:]*");
    static final Pattern		 IPV6_SPLIT1_PATTERN     = Pattern.compile(":");
    static final Pattern		 IPV6_SPLIT2_PATTERN     = Pattern.compile("::");
    
    public static final char     MAC_DELIM           = '-';
    static final Pattern		 MAC_MATCH_PATTERN   =
                                                          Pattern.compile("[0-9a-fA-F]{1,2}(-[0-9a-fA-F]{1,2}){5}");
    static final Pattern		 MAC_SPLIT_PATTERN     = Pattern.compile("-");
    
    /**
     * Upper-case digits, so formatted IPv6 and MAC output is upper case; for example, byte 0xab
     * prints as "AB".
     */
    static final char[]			 HEXDIGITS =
        { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
          'A', 'B', 'C', 'D', 'E', 'F' };
    
    /**
     * Raw address bytes waiting for the next createAvp. They are set by normalizeMapValue and
     * extractValueFromAvp, and reset by createAvp, clear and clone.
     */
    private byte[]				 m_bytes = null;

    /**
     * Creates an <code>Address32Node</code>
     * instance.
     *
     * @param id a <code>String</code> value
     * @param avpCode an <code>int</code> value
     * @param mandatoryFlag a <code>boolean</code> value
     */
    public Address32Node(final String id,
                         final int avpCode,
                         final boolean mandatoryFlag,
                         final Logger logger)
    {
        super(id, avpCode, mandatoryFlag, initEmptyAvp(),logger);
    }

    /**
     * Creates an <code>Address32Node</code>
     * instance.
     *
     * @param id a <code>String</code> value
     * @param avpCode an <code>int</code> value
     * @param vendorId an <code>int</code> value
     * @param mandatoryFlag a <code>boolean</code> value
     */
    public Address32Node(final String id,
                         final int avpCode,
                         final int vendorId,
                         final boolean mandatoryFlag,
                         final Logger logger)
    {
        super(id, avpCode, vendorId, mandatoryFlag, initEmptyAvp(),logger);
    }

    /**
     * Builds the placeholder AVP that both constructors pass to the superclass: a generic Avp
     * whose data is EMPTY_BYTES4.
     */
    private static Avp initEmptyAvp() {
        final Avp avp = new Avp();
        avp.setData(EMPTY_BYTES4);
        return avp;
    }

    static byte[] MacAddressToBytes(final String addr)
    	throws NumberFormatException
    {
    	// Returns null rather than throwing when the text is not MAC-shaped, so normalizeMapValue
    	// can fall through to the next format. The pattern fixes six groups of one or two hex
    	// digits, e.g. "0a-1b-2c-3d-4e-5f".
    	if (!MAC_MATCH_PATTERN.matcher(addr).matches())
    		return null;
        String[] parts = MAC_SPLIT_PATTERN.split(addr, -1);
        if (parts.length != 6)
            throw new NumberFormatException("Bad number of bytes in MAC Address \"" +
                                            addr + "\" [" + parts.length + ']');
        byte[] mac = new byte[6];
        for (int ib = 0; ib < 6; ++ib) {
            int i = Integer.parseInt(parts[ib], 16);
            if ((i & ~0xff) != 0)
                throw new NumberFormatException("Illegal byte value in MAC Address \"" +
                                                addr + "\": " + i);
            mac[ib] = (byte)(i & 0xff);
        }
        return mac;
    }

    static String bytesToMacAddress(final byte[] bytes)
      throws NumberFormatException
    {
        if (bytes.length != 6)
            throw new NumberFormatException("MAC Address must be 6 bytes, but is " +
                                            bytes.length + " bytes");
        // Six groups of two hex digits, each followed by a delimiter, fill 18 characters.
        // Returning idx - 1 characters cuts the trailing delimiter, so
        // {0x0a,0x1b,0x2c,0x3d,0x4e,0x5f} gives "0A-1B-2C-3D-4E-5F".
        char[] buf = new char[18];
        int idx = 0;
        for (int i = 0; i < 6; ++i) {
            int x = (bytes[i] & 0xf0) >>> 4;
            buf[idx++] = Address32Node.HEXDIGITS[x];
            x = bytes[i] & 0x0f;
            buf[idx++] = Address32Node.HEXDIGITS[x];
            buf[idx++] = Address32Node.MAC_DELIM;
        }
        return new String(buf, 0, idx - 1);
    }

    static byte[] IPv6AddressToBytes(final String addr)
   	    throws NumberFormatException
	{
	   	if (!IPV6_MATCH_PATTERN.matcher(addr).matches())
	   		return null;
	
	    byte[] ipv6bytes = new byte[16];
	    // Splitting on "::" gives one part for a full address, or two parts around the compressed
	    // zero run. The -1 limit keeps empty parts, so "::1" yields "" and "1".
	    String[] parts = IPV6_SPLIT2_PATTERN.split(addr, -1);
	    if (parts.length > 2)
	        throw new NumberFormatException("More than one \"::\" not allowed [" +
	                                        addr + ']');
	    int totlen = 0;
	    for (int p = 0; p < parts.length; ++p) {
	    	// Empty parts come from a leading, trailing or bare "::" and contribute no groups.
	    	if (parts[p] == null || parts[p].length() < 1)
	    		continue;
	        String[] ipv6parts = IPV6_SPLIT1_PATTERN.split(parts[p], -1);
	        int len = ipv6parts.length;
	        totlen += len;
	        // totlen counts the groups seen so far. Adding p reserves at least one zero group for
	        // the "::" while the second part is processed.
	        if (totlen + p > 8)
	            throw new NumberFormatException("Too many bytes in IPv6 address \"" +
	                                            addr + '"');
	        int idx;
	        // Groups before "::" fill from the front; groups after it are right-aligned so the
	        // last one lands in group 7. For "2001:db8::1", the first part fills groups 0 and 1,
	        // the second writes group 7, and groups 2 to 6 stay zero.
	        if (p == 0)
	        	idx = 0;
	        else if (p == 1)
	        	idx = 8 - len;
	        else
	        	continue;
	        for (int b = 0; b < len && idx < 8; ++b, ++idx) {
	            int ipv6part;
	            try {
	                ipv6part = Integer.parseInt(ipv6parts[b], 16);
	            } catch (NumberFormatException nfe) {
	                throw new NumberFormatException("Non-numeric format: " +
	                                                nfe.getMessage() + " [" + addr +
	                                                "]: \"" + ipv6parts[b] + '"');
	            }
	            if ((ipv6part & ~0xffff) != 0) {
	                throw new NumberFormatException("Illegal 2-bytes value [" + addr +
	                                                "]: \"" + ipv6parts[b] + '"');
	            }
	            // Group idx occupies bytes 2*idx and 2*idx+1, high byte first.
	            ipv6bytes[idx << 1] = (byte)((ipv6part >>> 8) & 0xff);
	            ipv6bytes[(idx << 1) + 1] = (byte)(ipv6part & 0xff);
	        }
	    }
	    // With "::" at least one zero group must be left for it, also when it is trailing.
	    if (parts.length == 2 && totlen > 7)
	        throw new NumberFormatException("Too many bytes in IPv6 address \"" +
	                                        addr + '"');
	    // Without "::", all eight groups must be present, so "1:2:3" fails while "1:2:3:4:5:6:7:8"
	    // passes.
	    if (parts.length < 2 && totlen < 8)
	        throw new NumberFormatException("Too few bytes in IPv6 address \"" +
	                                        addr + '"');
	
	    return ipv6bytes;
	}

    static String bytesToIPv6Address(final byte[] bytes)
        throws NumberFormatException
    {
        if (bytes.length != 16)
            throw new NumberFormatException("IPv6 address must be 16 bytes, but is " +
                                            bytes.length + " bytes");
        char[] buf = new char[40];
        int idx = 0;
        for (int i = 0; i < 16; i += 2) {
            int x = (bytes[i] & 0xf0) >>> 4;
            // Leading zero nibbles of each group are skipped until a non-zero one appears, but the
            // last nibble is always written. So 0x0000 prints "0" and 0x0db8 prints "DB8", and
            // zero runs are never compressed into "::".
            boolean included = x > 0;
            if (included)
                buf[idx++] = HEXDIGITS[x];
            x = bytes[i] & 0x0f;
            if (included || (included = x > 0))
                buf[idx++] = HEXDIGITS[x];
            x = (bytes[i + 1] & 0xf0) >>> 4;
            if (included || (included = x > 0))
                buf[idx++] = HEXDIGITS[x];
            x = bytes[i + 1] & 0x0f;
            buf[idx++] = HEXDIGITS[x];
            buf[idx++] = IPV6_DELIM;
        }
        return new String(buf, 0, idx - 1);
    }

    static byte[] IPv4AddressToBytes(final String addr)
    	throws NumberFormatException
    {
    	if (!IPV4_MATCH_PATTERN.matcher(addr).matches())
    		return null;
        String[] parts = IPV4_SPLIT_PATTERN.split(addr, -1);
        if (parts.length != 4)
            throw new NumberFormatException("Bad number of bytes in IPv4 Address" +
                                            " \"" + addr + "\" [" + parts.length + ']');
        byte[] ipv4bytes = new byte[4];
        for (int ib = 0; ib < 4; ++ib) {
            // The pattern allows up to three digits, so this range check is what rejects a value
            // like 256: 256 & ~0xff is 256, not 0.
            int i = Integer.parseInt(parts[ib]);
            if ((i & ~0xff) != 0)
                throw new NumberFormatException("Illegal byte value in IPv4" +
                                                " Address \"" + addr + "\": " + i);
            ipv4bytes[ib] = (byte)(i & 0xff);
        }
        return ipv4bytes;
    }

    static String bytesToIPv4Address(final byte[] ipv4bytes)
        throws NumberFormatException
    {
        if (ipv4bytes.length != 4)
            throw new NumberFormatException("IPv4 address must be 4 bytes, but is " +
                                            ipv4bytes.length + " bytes");
        final StringBuilder buf = new StringBuilder();
        // Masking with 0xff turns signed bytes back into 0..255; for example, byte -64 prints as
        // 192.
        buf.append(Integer.toString(ipv4bytes[0] & 0xff)).append(IPV4_DELIM);
        buf.append(Integer.toString(ipv4bytes[1] & 0xff)).append(IPV4_DELIM);
        buf.append(Integer.toString(ipv4bytes[2] & 0xff)).append(IPV4_DELIM);
        buf.append(Integer.toString(ipv4bytes[3] & 0xff));

        return buf.toString();
    }

    /**
     * <code>extractValueFromAvp</code>.
     *
     * @param avp an <code>Avp</code> value
     * @return an <code>Object</code> value
     * @throws AvpDataException if an error occurs
     */
    @Override
	Object extractValueFromAvp(final Avp avp) throws AvpDataException {
        final byte[] bytes = avp.getData();
        final int bytesLen = bytes.length;
        try {
        	String result;
	        // The data length alone selects the format: 4 bytes for IPv4, 16 for IPv6, 6 for MAC.
	        // Any other length is rejected with a hex dump of the data.
	        if (bytesLen == 4) {
	        	result = bytesToIPv4Address(bytes);
	        	m_bytes = bytes; // IPv4
	        } else if (bytesLen == 16) {
	        	result = bytesToIPv6Address(bytes);
		        m_bytes = bytes; // IPv6
	        } else if (bytesLen == 6) {
	        	result = bytesToMacAddress(bytes);
		        m_bytes = bytes; // MAC
	        } else {
	            throw new AvpDataException("Unknown Address32 format H'" +
	                                       OctetStringNode.bytesToHex(bytes));
	        }
            return result;
        } catch (NumberFormatException nfe) {
        	throw new AvpDataException(nfe.getMessage());
        }
    }

    /**
     * <code>createAvp</code>.
     *
     * @param value an <code>Object</code> value
     * @return an <code>Avp</code> value
     */
    @Override
	Avp createAvp(final Object value) {
        // The value argument is not consulted. The AVP is built from the bytes kept by the last
        // normalizeMapValue or extractValueFromAvp call, and null is returned when none are
        // waiting.
        final Avp avp = new Avp();
        if (m_bytes == null)
            return null;
        avp.setData(m_bytes);
        // Because the bytes are cleared after use, a second createAvp without a new parse returns
        // null.
        m_bytes = null;
        return avp;
    }

    @Override
	public void clear() {
        m_bytes = null;
        super.clear();
    }

    /**
     * <code>clone</code>.
     *
     * @return a <code>Object</code> value
     * @exception CloneNotSupportedException if an error occurs
     */
    @Override
	public Object clone() throws CloneNotSupportedException {
        Address32Node clone = (Address32Node)super.clone();

        // The clone starts with no waiting bytes, so it cannot emit the original's kept address.
        clone.m_bytes = null;

        return clone;
    }

    @Override
	Object normalizeMapValue(final Object o)
        throws ModelException
    {
    	String addr = o.toString();
    	byte[] bytes;
    	try {
            bytes = IPv4AddressToBytes(addr);
            if (bytes == null)
            	bytes = IPv6AddressToBytes(addr);
            if (bytes == null)
            	bytes = MacAddressToBytes(addr);
            if (bytes == null) // could not parse 'addr'
                throw new ParseException("Malformed Address \"" + addr + '"');
    	} catch (NumberFormatException nfe) {
            throw new ParseException("Cannot parse Address32 [" + addr + "]: " +
                                     nfe.getMessage());
    	}
		// Keeps the parsed bytes for the next createAvp. The original text, not a reformatted
		// version, is returned as the normalized value.
		m_bytes = bytes;

        return addr;
    }

	@Override
	public int getAvpType() {
		return 8;
	}

	
}
