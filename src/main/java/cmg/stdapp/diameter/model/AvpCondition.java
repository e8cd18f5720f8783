package cmg.stdapp.diameter.model;

/**
 * Sub grammar node to describe AVP with a content condition.
 * 
 */
class AvpCondition implements Comparable<AvpCondition>, Cloneable {

    /**
     * Not final because clone() replaces it with a copy of the key node.
     */
    private SimpleDiameterNode m_key;

    private final AvpId m_avpId;

    private final String m_requiredValue;

    public AvpCondition(SimpleDiameterNode key, String requiredValue) {

        if (key == null) {
            throw new NullPointerException("key is null");
        }
        if (requiredValue == null) {
            throw new NullPointerException("requiredValue is null");
        }
        this.m_key = key;
        // The id is taken from the key once, here. Equality, hashing and ordering use only this id
        // and the required value, never the key node.
        this.m_avpId = new AvpId(key.getAvpCode(), key.getVendorId());
        this.m_requiredValue = requiredValue;
    }

    /*
     * Returns the desired value in string format.
     */
    public String getRequiredValue() {
        return m_requiredValue;
    }

    /*
     * Get right node (AvpNode).
     */
    public SimpleDiameterNode getKey() {
        return m_key;
    }

    /*
     * Get AVP Id.
     */
    public AvpId getAvpId() {
        return m_avpId;
    }

    /*
     * Get AVP name.
     */
    public String getName() {
        return m_key.getName();
    }

    /**
     * This method produces a deep copy of this node; the key node is cloned as well.
     * 
     * @return Object
     * @throws CloneNotSupportedException
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        AvpCondition clone = (AvpCondition) super.clone();
        // super.clone() shares the key node with the original. Cloning it keeps the two conditions
        // from sharing mutable node state. The id and the value string are immutable, so sharing
        // them is harmless.
        clone.m_key = (SimpleDiameterNode) m_key.clone();
        return clone;
    }

    /*
     * Implements Comparable interface method
     */
    public int compareTo(AvpCondition that) {

        // Orders by AVP id first (code, then vendor), then by required value. This matches
        // equals(), so sorted sets and maps keep exactly the conditions that are unequal.
        int diff = m_avpId.compareTo(that.m_avpId);
        if (diff == 0) {
            diff = m_requiredValue.compareTo(that.m_requiredValue);
        }
        return diff;
    }

    /**
     * @param o
     * @return boolean
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object o) {

        if (null != o && o instanceof AvpCondition) {
            AvpCondition that = (AvpCondition) o;
            return m_avpId.equals(that.m_avpId) && m_requiredValue.equals(that.m_requiredValue);
        }
        return false;
    }

    /**
     * @return int
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Built from the same two fields that equals() compares, so equal conditions hash alike.
        return (m_avpId.hashCode() ^ m_requiredValue.hashCode());
    }

    /**
     * @return String
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The vendor attribute is written only for a non-zero vendor id.
        return "<AvpCondition key=\"" + m_key.getName() + "\" avpCode=\"" + m_avpId.getCode()
                + (m_avpId.getVendorId() != 0 ? "\" avpVendorId=\"" + m_avpId.getVendorId() : "") + "\" value=\""
                + m_requiredValue + "\"/>";
    }

    /*
     * Creates a failed test description for this condition.
     */
    AvpFailedTest newFailedTest(String modelName, String value) {
        return new AvpFailedTest(modelName, value);
    }

    /*
     * Derived class to create failed test description.
     */
    class AvpFailedTest extends FailedTest {

        /*
         * Constructor
         */
        public AvpFailedTest(String modelName, String value) {
            super(modelName, value);
        }

        /*
         * Returns the desired value in string format.
         */
        public String getRequiredValue() {
            // AvpFailedTest is an inner class, so each instance reads the value of the condition
            // that created it.
            return AvpCondition.this.getRequiredValue();
        }

        /*
         * Prints details of this condition checker to the buffer
         */
        protected void appendToBuffer(StringBuilder buffer) {
            buffer.append(myModelName).append(": ").append(AvpCondition.this.getName()).append(
                    AvpCondition.this.getAvpId().toString());
        }

    }

}
