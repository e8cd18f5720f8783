package cmg.stdapp.diameter.model;

/**
 * Object of this class corresponds to the elements of the AVP dictionary.
 * 
 */
public class AvpDefEntry implements Comparable<AvpDefEntry>, Cloneable {

    private final String m_name;

    private final AvpId m_avpId;

    private final int m_code;

    private final int m_vendorId;

    private final int m_type;

    private final boolean m_mandatory;

    private final EnumValue[] m_enumValues;

    private final String m_dateFormat;

    private final String m_occurrence;

    /*
     * Constructor
     */
    public AvpDefEntry(String name, int code, int vendorId, // -1 is treated as 0
            int type, boolean mandatory, EnumValue[] enumValues, String aDateFormat, String occurrence)
            throws CompileException {

        // A name is required because equality, hashing and ordering of entries depend on it alone.
        if (name == null)
            throw new CompileException("AVP Def name is null");

        // Codes must be zero or greater. The check runs before the vendor id is normalized.
        if (code < 0) {
            throw new CompileException("AVP_Def " + name + ": code < 0 [" + code + ']');
        }

        // -1 becomes 0, the same mapping AvpId(Avp) applies. This lets an id built from a received
        // AVP equal the dictionary id.
        if (vendorId == -1) {
            vendorId = 0;
        }

        m_name = name;
        m_code = code;
        m_vendorId = vendorId;
        m_avpId = new AvpId(code, vendorId);
        m_type = type;
        m_mandatory = mandatory;
        // The array is stored and returned by reference. Changes made through getEnumValues() are
        // visible to every holder of this entry.
        m_enumValues = enumValues;
        m_dateFormat = aDateFormat;
        m_occurrence = occurrence;
    }

    /* Returns AVP ID object */
    public AvpId getAvpId() {
        return m_avpId;
    }

    /* Returns AVP date format. */
    public String getDateformat() {
        return m_dateFormat;
    }

    /* Returns AVP code. */
    public int getCode() {
        return m_code;
    }

    /* Returns reference to the AVP enumeration values. */
    public EnumValue[] getEnumValues() {
        return m_enumValues;
    }

    /* Returns 'mandatory' flag for the grammar node with the current AVP. */
    public boolean isMandatory() {
        return m_mandatory;
    }

    /* Returns AVP name. */
    public String getName() {
        return m_name;
    }

    /* Returns AVP type. */
    public int getType() {
        return m_type;
    }

    /* Returns AVP vendor ID. */
    public int getVendorId() {
        return m_vendorId;
    }

    /**
     * Returns occurrence attribute description.
     * 
     * @return Returns occurrence attribute description (null if not specified).
     */
    public String getOccurrence() {
        return m_occurrence;
    }

    /*
     * Implements Comparable interface method
     */
    public int compareTo(AvpDefEntry that) {
        // Ordered by name only. Two entries with the same name but different codes compare and
        // test equal.
        return m_name.compareTo(that.m_name);
    }

    public boolean equals(Object o) {

        if (null != o && o instanceof AvpDefEntry) {
            AvpDefEntry that = (AvpDefEntry) o;
            return m_name.equals(that.m_name);
        }
        return false;
    }

    public int hashCode() {
        return m_name.hashCode();
    }

    /**
     * Dumps AVP Dictionary entry to string format.
     * 
     * @return AVP Dictionary entry in string format.
     */
    public String toString() {
        StringBuilder bob = new StringBuilder();
        // For code 263 and vendor 0, this gives "name(263.0)".
        bob.append(m_name).append('(').append(m_code).append('.').append(m_vendorId).append(')');
        bob.append(" mandatory:" + m_mandatory);

        if (m_enumValues != null && m_enumValues.length > 0) {
            bob.append(" enum:[");
            for (EnumValue e : m_enumValues) {
                bob.append(e.getAlias()).append('(').append(e.getValue()).append(')');
            }
            bob.append(']');
        }

        return bob.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the enum array.
        return super.clone();
    }

}
