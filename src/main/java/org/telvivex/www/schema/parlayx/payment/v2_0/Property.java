/*
 * Holds one name and value pair as two Strings, set through the two-argument constructor or the
 * setters and read back unchanged.
 */
package org.telvivex.www.schema.parlayx.payment.v2_0;

/**
 * A name and value pair that a Parlay X 2.0 payment call hands to rating.
 */
public class Property implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private java.lang.String name;
    private java.lang.String value;

    /**
     * Leaves name and value null until the setters are called.
     */
    public Property() {
    }

    public Property(java.lang.String name, java.lang.String value) {
        this.name = name;
        this.value = value;
    }

    public java.lang.String getName() {
        return name;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }
}
