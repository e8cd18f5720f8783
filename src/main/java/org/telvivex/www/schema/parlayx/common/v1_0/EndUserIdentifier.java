package org.telvivex.www.schema.parlayx.common.v1_0;

/**
 * The end user of a Parlay X 1.0 call: a URI such as tel:+46701234567.
 */
public class EndUserIdentifier implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private org.apache.axis.types.URI value;

    public EndUserIdentifier() {
    }

    public EndUserIdentifier(org.apache.axis.types.URI value) {
        this.value = value;
    }

    public org.apache.axis.types.URI getValue() {
        return value;
    }

    public void setValue(org.apache.axis.types.URI value) {
        this.value = value;
    }
}
