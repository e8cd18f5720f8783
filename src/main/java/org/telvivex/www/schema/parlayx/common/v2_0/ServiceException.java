/*
 * Declares a SOAP fault that holds a message id, a template text and its variables. Both the
 * constructor and writeDetails fill the template through format to build the readable message,
 * while the getters return the raw parts.
 */
package org.telvivex.www.schema.parlayx.common.v2_0;

/**
 * The fault ServiceException of the Parlay X 2.0 services: a message id (such as SVC0001), its text with
 * %1, %2... standing for the variables, and the variables.
 */
public class ServiceException extends org.apache.axis.AxisFault {
    private static final long serialVersionUID = 1L;
    private java.lang.String messageId;
    private java.lang.String text;
    private java.lang.String[] variables;

    /**
     * Leaves messageId, text and variables null, so the getters return null until the
     * three-argument constructor is used.
     */
    public ServiceException() {
    }

    public ServiceException(java.lang.String messageId, java.lang.String text, java.lang.String[] variables) {
        super(messageId + ": " + format(text, variables));
        this.messageId = messageId;
        this.text = text;
        this.variables = variables;
    }

    /**
     * Substitutes variables[i] for each %(i+1) in turn; text "Bad %1 and %2" with {"a", "b"} gives
     * "Bad a and b". A null array returns the text as it is, and a null entry is written as
     * "null".
     */
    private static java.lang.String format(java.lang.String text, java.lang.String[] variables) {
        java.lang.String result = text;
        for (int i = 0; variables != null && i < variables.length; i++) {
            result = result.replace("%" + (i + 1), java.lang.String.valueOf(variables[i]));
        }
        return result;
    }

    public java.lang.String getMessageId() {
        return messageId;
    }

    public java.lang.String getText() {
        return text;
    }

    public java.lang.String[] getVariables() {
        return variables;
    }

    public void writeDetails(javax.xml.namespace.QName qname, org.apache.axis.encoding.SerializationContext context) throws java.io.IOException {
        // Serializes the formatted message, not messageId, text and variables apart, as the fault
        // detail under qname.
        context.serialize(qname, null, messageId + ": " + format(text, variables));
    }
}
