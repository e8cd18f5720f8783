/*
 * Checked exception carrying a validation message and, optionally, the name of the offending
 * attribute, which the payload handler forwards into GTPPayLoadValidationException.
 */
package ericsson.services.mms.gtp.quota;

public class QMPValidationException extends Exception{
	private String exceptionMessage;
	private String errorAttribute;

	public String getErrorAttribute() {
		return errorAttribute;
	}
	
	public void setErrorAttribute(String errorAttribute) {
		this.errorAttribute = errorAttribute;
	}

	/**
	 * Returns the locally stored text, since the superclass is never given the message.
	 */
	@Override
	public String getMessage() {
		return this.exceptionMessage;
	}
	
	public void setMessage(String message) {
		this.exceptionMessage = message;
	}
		
	public QMPValidationException(String message) {
		this.exceptionMessage = message;
	}
	
	public QMPValidationException(String message, String attribute) {
		this(message);
		this.errorAttribute = attribute;
	}
}
