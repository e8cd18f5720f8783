/*
 * Identifies an AVP by its code and vendor ID, for use as a key in sets and sorted collections.
 * Equality, hash code and ordering all use both fields. The constructor that takes an Avp turns
 * vendor ID -1 into 0, so ids built from parsed AVPs match ids built with 0.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/**
 * An identifier of an AVP.
 * It consists of two integer fields: AVP code and Vendor Id.
 * 
 */
public class AvpId implements Comparable<AvpId>, Cloneable {

    private final int m_code;

    private final int m_vendorId;

    public AvpId(int code, int vendorId) {
        this.m_code = code;
        this.m_vendorId = vendorId;
    }

    public AvpId(Avp avp) {
        this.m_code = avp.getAvpCode();
        int vendorId = avp.getVendorId();
        // AvpDefEntry makes the same -1 to 0 change, so both kinds of id compare equal.
        if (vendorId == -1) {
            vendorId = 0;
        }
        this.m_vendorId = vendorId;
    }

    public AvpId(ModelNode node) {
        this.m_code = node.getAvpCode();
        this.m_vendorId = node.getVendorId();
    }

    public int getCode() {
        return m_code;
    }

    public int getVendorId() {
        return m_vendorId;
    }

    /*
     * Implements Comparable interface method
     */
    public int compareTo(AvpId that) {

        // Orders by code, then by vendor ID. For example, code 1 against code 2 gives -1.
        int diff = this.m_code - that.m_code;
        if (diff == 0) {
            diff = this.m_vendorId - that.m_vendorId;
        }
        return diff;
    }

    public boolean equals(Object o) {

        if (null != o && o instanceof AvpId) {
            AvpId that = (AvpId) o;
            return this.m_code == that.m_code && this.m_vendorId == that.m_vendorId;
        }
        return false;
    }

    public int hashCode() {
        return this.m_code ^ this.m_vendorId;
    }

    public String toString() {
        // A vendor ID of 0 is left out of the text.
        return "<Avp code=" + m_code + (m_vendorId != 0 ? " vendorId=" + m_vendorId : "") + "/>";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
