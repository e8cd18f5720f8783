package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Node for an address AVP. It keeps the raw AVP data, a 2-byte family followed by the address
 * bytes, in m_bytes so that createAvp can send back exactly what was parsed or normalized.
 */
class AddressNode extends SimpleDiameterNode {
    private static final byte[] EMPTY_BYTES6 = new byte[6];
    
    
    public static final char IPV4_DELIM = '.';
    static final Pattern IPV4_MATCH_PATTERN = Pattern.compile("[0-9]{1,3}(\\" + IPV4_DELIM + "[0-9]{1,3}){3}");
    static final Pattern IPV4_SPLIT_PATTERN = Pattern.compile("\\" + IPV4_DELIM);
    
    public static final char IPV6_DELIM = ':';
    /**
     * Loose shape check: hex digits and colons with at least one colon. "::1" and "::" match.
     * Group count and "::" use are checked in IPv6AddressToBytes.
     */
    static final Pattern IPV6_MATCH_PATTERN = Pattern.compile("[0-9a-fA-F\\" + IPV6_DELIM + "]*\\" + IPV6_DELIM + "[0-9a-fA-F\\" + IPV6_DELIM + "]*");
    static final Pattern IPV6_SPLIT1_PATTERN = Pattern.compile("\\" + IPV6_DELIM);
    /**
     * Splits at the "::" gap, so there can be at most two halves.
     */
    static final Pattern IPV6_SPLIT2_PATTERN = Pattern.compile("\\" + IPV6_DELIM + "\\" + IPV6_DELIM);
    
    public static final char MAC_DELIM = '-';
    /**
     * Only '-' separated MAC addresses match. A colon-separated MAC matches the IPv6 pattern
     * instead.
     */
    static final Pattern MAC_MATCH_PATTERN = Pattern.compile("[0-9a-fA-F]{1,2}(\\" + MAC_DELIM + "[0-9a-fA-F]{1,2}){5}");
    static final Pattern MAC_SPLIT_PATTERN = Pattern.compile("\\" + MAC_DELIM);
    
    /**
     * Upper case, so every formatted address comes out upper case whatever the input case.
     */
    static final char[] HEXDIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    
    /**
     * Holds the family-prefixed bytes from the last extract or normalize. createAvp uses them once
     * and then clears them.
     */
    private byte[] m_bytes = null;
    
    
    public AddressNode(String name, int avpCode, boolean mFlag, Logger aLogger) {
        super(name, avpCode, mFlag, initEmptyAvp(), aLogger);
    }
    
    
    public AddressNode(String name, int avpCode, int vendorId, boolean mFlag, Logger aLogger) {
        super(name, avpCode, vendorId, mFlag, initEmptyAvp(), aLogger);
    }
    
    
    private static Avp initEmptyAvp() {
        // The empty AVP cannot contain actual data,
        // as the actual data is parsed in this class into the m_bytes object
        // Here the AVP just need to have the correct length
        
        Avp avp = new Avp();
        avp.setData(EMPTY_BYTES6); // 2 + 4 (family and IPv4 address)
        return avp;
    }
    
    
    /**
     * Returns null when the text is not MAC-shaped, so the caller can try the next format. Throws
     * only for MAC-shaped text that cannot be encoded. Example: "1-2-3-4-5-6" gives 00 06 01 02 03
     * 04 05 06.
     */
    static byte[] MacAddressToBytes(String address) throws NumberFormatException {
        if (!MAC_MATCH_PATTERN.matcher(address).matches()) return null;     // Null if no match
        
        String[] parts = MAC_SPLIT_PATTERN.split(address, -1);
        if (parts.length != 6) throw new NumberFormatException("Bad number of bytes in MAC Address \"" + address + "\" [" + parts.length + ']');
        int byteValue;
        
        byte[] macAddressBytes = new byte[8];
        
        // First two bytes is the address type, 6 is for MAC
        macAddressBytes[0] = 0;
        macAddressBytes[1] = 6;
        
        for (int i = 0; i < 6; i++) {
            byteValue = Integer.parseInt(parts[i], 16);
            if ((byteValue & ~0xff) != 0) throw new NumberFormatException("Illegal byte value in MAC Address \"" + address + "\": " + byteValue);
            macAddressBytes[i + 2] = (byte) (byteValue & 0xff);
        }
        return macAddressBytes;
    }
    
    
    static String bytesToMacAddress(byte[] bytes) throws NumberFormatException {
        return bytesToMacAddress(bytes, 0, bytes.length);
    }
    
    
    /**
     * Each byte becomes two zero-padded hex digits, so the result is always 17 chars, e.g.
     * "0A-1B-2C-3D-4E-5F".
     */
    static String bytesToMacAddress(byte[] bytes, int offset, int len) throws NumberFormatException {
        
        if (len != 6) {
            throw new NumberFormatException("MAC Address must be 6 bytes, but is " + len + " bytes");
        }
        
        final int end = offset + 6;
        // 6 bytes x (2 digits + delimiter) = 18. The last delimiter is dropped below.
        char[] chars = new char[18];
        
        int i = 0;
        int k;      // Number representing 4 bits (a hex character)
        for (int j = offset; j < end; j++) {
            
            k = (bytes[j] & 0xF0) >>> 4;
            chars[i++] = HEXDIGITS[k];          // Char 1
            
            k = bytes[j] & 0x0F;
            chars[i++] = HEXDIGITS[k];          // Char 2
            
            chars[i++] = MAC_DELIM;             // Char 3
        }
        return new String(chars, 0, i - 1);     // Remove the 1 trailing delimiter and convert to String
    }
    
    
    /**
     * Returns null when the text is not IPv6-shaped. Otherwise returns 18 bytes: family 2, then 8
     * big-endian 16-bit groups, with groups hidden by "::" left as zero. Example: "1::2" puts 00
     * 01 at bytes 2-3 and 00 02 at bytes 16-17.
     */
    static byte[] IPv6AddressToBytes(String address) throws NumberFormatException {
        if (!IPV6_MATCH_PATTERN.matcher(address).matches()) return null;    // Null if no match
        
        byte[] ipv6bytes = new byte[18];
        
        // First two bytes is the address type, 2 is for IPv6
        ipv6bytes[0] = 0;
        ipv6bytes[1] = 2;
        
        // Limit -1 keeps empty halves, so "::1" gives ["", "1"]. Two halves is what marks the
        // address as compressed.
        String[] halves = IPV6_SPLIT2_PATTERN.split(address, -1);
        String[] parts;
        int partsLen;
        int totlen = 0;     // Total number of 2-byte parts
        int startAt = 0;
        int j;
        int b2;             // 2 bytes
        if (halves.length > 2) throw new NumberFormatException("More than one \"::\" not allowed in IPv6 address [" + address + ']');
        
        for (int h = 0; h < halves.length; h++) {
            if (halves[h] == null || halves[h].length() < 1) continue;  // Skip empty half (leading or trailing "::")
            
            parts = IPV6_SPLIT1_PATTERN.split(halves[h], -1);
            partsLen = parts.length;
            
            totlen += partsLen;
            // When the second half is reached, h adds one, so "::" must stand for at least one
            // zero group. "::1:2:3:4:5:6:7:8" is rejected this way.
            if (totlen  + h > 8) {
                throw new NumberFormatException("Too many bytes in IPv6 address \"" + address + '\"');
            }
            
            // First part
            if (h == 0) {
                startAt = 0;            // First part starts always counting from the beginning
            }
            
            // Second part
            else if (h == 1) {
                // The second half is right-aligned: its last group always lands in group 7.
                startAt = 8 - partsLen; // Second part starts counting from the end
            }
            else continue;   // No more than two halves are handled
            
            j = startAt;
            for (int i = 0; i < partsLen && j < 8; i++, j++) {
                try {
                    // Empty groups, as in "1:::2", fail here. The number of hex digits is not
                    // limited, so the size is checked next, e.g. "12345" is rejected.
                    b2 = Integer.parseInt(parts[i], 16);
                }
                catch (NumberFormatException nfe) {
                    throw new NumberFormatException("Non-numeric format in IPv6 address: " + nfe.getMessage() +
                                                    " [" + address + "]: \"" + parts[i] + '\"');
                }
                
                if ((b2 & ~0xffff) != 0) {
                    throw new NumberFormatException("Illegal 2-bytes value in IPv6 address [" + address +
                                                    "]: \"" + parts[i] + '\"');
                }
                
                // Group j goes big-endian into bytes 2+2j and 3+2j.
                ipv6bytes[(j << 1) + 2] = (byte) (b2 >>> 8 & 0xff);
                ipv6bytes[(j << 1) + 3] = (byte) (b2 & 0xff);
            }
        }    // For h (halves)
        
        // With "::" at least one zero group must be left for it, also when it is trailing.
        if (halves.length == 2 && totlen > 7) {
            throw new NumberFormatException("Too many bytes in IPv6 address \"" + address + '\"');
        }
        
        // Without "::" all 8 groups are required.
        if (halves.length < 2 && totlen < 8) {
            throw new NumberFormatException("Too few bytes in IPv6 address \"" + address + '\"');
        }
        
        return ipv6bytes;
    }
    
    
    static String bytesToIPv6Address(byte[] bytes) throws NumberFormatException {
        return bytesToIPv6Address(bytes, 0, bytes.length);
    }
    
    
    /**
     * Drops leading zeros within each group, but never shortens zero runs to "::". Every group
     * keeps at least one digit, e.g. "1:0:0:0:0:0:0:2".
     */
    static String bytesToIPv6Address(byte[] bytes, int offset, int len) throws NumberFormatException {
        
        if (len != 16) {
            throw new NumberFormatException("IPv6 address must be 16 bytes, but is " + len + " bytes");
        }
        
        final int end = offset + 16;
        // 8 groups x (4 digits + delimiter) = 40.
        char[] chars = new char[40];
        
        int j = 0;
        int k;      // Number representing 4 bits (a hex character)    
        boolean nonZero;
        
        for (int i = offset; i < end; i += 2) {         // Go through every two bytes (or 4 hex chars)
            
            k = (bytes[i] & 0xF0) >>> 4;
            // The assignment resets nonZero for each group. Once a nonzero nibble is seen, the
            // later nibbles of that group are printed even when they are zero.
            if (nonZero = k > 0) chars[j++] = HEXDIGITS[k];     // Char 1
            
            k = bytes[i] & 0x0F;
            if (nonZero || (nonZero = k > 0)) chars[j++] = HEXDIGITS[k];    // Char 2
            
            k = (bytes[i + 1] & 0xF0) >>> 4;
            if (nonZero || (nonZero = k > 0)) chars[j++] = HEXDIGITS[k];     // Char 3
            
            k = bytes[i + 1] & 0x0F;
            // Always printed, so an all-zero group shows as "0".
            chars[j++] = HEXDIGITS[k];                                               // Char 4
            
            chars[j++] = IPV6_DELIM;    // Delimiter
        }    // For i, (iterate bytes)
        
        return new String(chars, 0, j - 1);     // Remove the 1 trailing delimiter and convert to String
    }
    
    
    /**
     * Returns null when the text is not dotted-quad shaped. Parsing is decimal, so "010" reads as
     * 10. The result is 6 bytes: family 1 followed by the 4 octets.
     */
    static byte[] IPv4AddressToBytes(String address) throws NumberFormatException {
        if (!IPV4_MATCH_PATTERN.matcher(address).matches()) return null;    // Null if no match
        
        String[] parts = IPV4_SPLIT_PATTERN.split(address, -1);
        if (parts.length != 4) throw new NumberFormatException("Bad number of bytes in IPv4 Address \"" + address + "\" [" + parts.length + ']');
        int byteValue;
        
        byte[] ipv4bytes = new byte[6];
        
        // First two bytes is the address type, 1 is for IPv4
        ipv4bytes[0] = 0;
        ipv4bytes[1] = 1;
        
        for (int i = 0; i < 4; i++) {
            byteValue = Integer.parseInt(parts[i]);
            if ((byteValue & ~0xff) != 0) throw new NumberFormatException("Illegal byte value in IPv4 Address \"" + address + "\": " + byteValue);
            ipv4bytes[i + 2] = (byte) (byteValue & 0xff);
        }
        return ipv4bytes;
    }
    
    
    static String bytesToIPv4Address(byte[] ipv4bytes) throws NumberFormatException {
        return bytesToIPv4Address(ipv4bytes, 0, ipv4bytes.length);
    }
    
    
    /**
     * The 0xff mask prints octets as unsigned 0..255, with no padding.
     */
    static String bytesToIPv4Address(byte[] ipv4bytes, int offset, int len) throws NumberFormatException {
        
        if (len != 4) {
            throw new NumberFormatException("IPv4 address must be 4 bytes, but is " + len + " bytes");
        }
        
        StringBuilder buffer = new StringBuilder();
        buffer.append(Integer.toString(ipv4bytes[offset] & 0xff)).append(IPV4_DELIM);
        buffer.append(Integer.toString(ipv4bytes[offset + 1] & 0xff)).append(IPV4_DELIM);
        buffer.append(Integer.toString(ipv4bytes[offset + 2] & 0xff)).append(IPV4_DELIM);
        buffer.append(Integer.toString(ipv4bytes[offset + 3] & 0xff));
        
        return buffer.toString();
    }
    
        
    /**
     * The family is read big-endian from the first two bytes. Its length must match exactly: 6 for
     * family 1, 18 for 2, 8 for 6. Any other mix throws AvpDataException. m_bytes is set only on
     * success and includes the family bytes.
     */
    @Override
    Object extractValueFromAvp(Avp avp) throws AvpDataException {
        byte[] bytes = avp.getData();
        String value;
        int family;         // The address family (first two bytes). 1 for IPv4, 2 for IPv6 and 6 for MAC
        
        int bytesLen = bytes.length;
        
        if (bytesLen < 2) throw new AvpDataException("Too short address data, only " + bytesLen + " bytes");
        family = (((int) bytes[0] & 0xff) << 8) | ((int) bytes[1] & 0xff);
        
        try {
            // IPv4 address
            if (family == 1 && bytesLen == 6) {
                value = bytesToIPv4Address(bytes, 2, 4);   // Offset 2, length is 4
                m_bytes = bytes;
            }
            
            // IPv6 address
            else if (family == 2 && bytesLen == 18) {
                value = bytesToIPv6Address(bytes, 2, 16);   // Offset 2, length is 16         
                m_bytes = bytes;
            }
            
            // MAC address
            else if (family == 6 && bytesLen == 8) {
                value = bytesToMacAddress(bytes, 2, 6);   // Offset 2, length is 6
                m_bytes = bytes;
            }
            
            else {
                throw new AvpDataException("Unsupported Address format. Family: " + family + " Data: H'" + OctetStringNode.bytesToHex(bytes));
            }
        }   // try
        
        catch (NumberFormatException nfe) {
            throw new AvpDataException("Bad number format in address " + nfe.getMessage() + ": H'" + OctetStringNode.bytesToHex(bytes));
        }
        return value;
    }
    
    
    /**
     * The value argument is not used. The AVP is built from the bytes kept by the last extract or
     * normalize, and it is null if there are none. Because of the reset, a second call returns
     * null.
     */
    @Override
    Avp createAvp(Object value) {
        Avp avp = new Avp();
        
        if (m_bytes == null) return null;
                
        avp.setData(m_bytes);    // Bytes that were the source of the address
        
        m_bytes = null;     // Set to null for next usage
        return avp;
    }
    
    
    @Override
    public void clear() {
        // Dropping the kept bytes stops a later createAvp from sending a stale address.
        m_bytes = null;
        super.clear();
    }
    
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        AddressNode clone = (AddressNode) super.clone();
        // Without this the clone would share the source's byte array and could emit the source's
        // address.
        clone.m_bytes = null;   // Nothing to clone
        return clone;
    }
    

    /**
     * Formats are tried in order: IPv4, then IPv6, then MAC. The first one that matches decides. A
     * colon-separated MAC is taken as IPv6 and fails with "Too few bytes". The original text is
     * returned unchanged, while the encoded bytes are kept for createAvp.
     */
    @Override
    Object normalizeMapValue(Object value) throws ModelException {
        String address = value.toString();     // Simplify the following handling by handling it as a String
        byte[] bytes;
        
        try {
            bytes = IPv4AddressToBytes(address);
            if (bytes == null) bytes = IPv6AddressToBytes(address);
            if (bytes == null) bytes = MacAddressToBytes(address);
            if (bytes == null) throw new ParseException("Malformed Address \"" + address + '\"');
        }
        
        catch (NumberFormatException nfe) {
            throw new ParseException("Cannot parse Address (" + getKey() + ") [" + address + "]: " + nfe.getMessage());
        }
        
        m_bytes = bytes;
        return address;
    }
    
    
    @Override
    public int getAvpType() {
        return 8;
    }
    
}   // class AddressNode
