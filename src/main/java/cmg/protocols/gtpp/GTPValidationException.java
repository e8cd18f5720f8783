/*
 * Checked exception for a GTP attribute that fails to populate or validate, carrying a message and
 * an optional error attribute such as a cause description or DISCARD_MESSAGE.
 */
package cmg.protocols.gtpp;

public class GTPValidationException  extends Exception  {
	private static final long serialVersionUID = 3915241913514782588L;
	
	private String exceptionMessage;
	private String errorAttribute;
	
	
	/**
	 * @return the errorAttribute
	 */
	public String getErrorAttribute() {
		return errorAttribute;
	}


	/**
	 * @param errorAttribute the errorAttribute to set
	 */
	public void setErrorAttribute(String errorAttribute) {
		this.errorAttribute = errorAttribute;
	}


	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// Returns the stored field because the message is never passed to the Throwable
		// constructor, so setMessage changes what this reports.
		return exceptionMessage;
	}


	/**
	 * @param exceptionMessage the exceptionMessage to set
	 */
	public void setMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}


	/**
	 * Leaves errorAttribute null; the "Value not found" errors use this form.
	 */
	public GTPValidationException(String message){
		exceptionMessage = message;
	}
	
	public GTPValidationException(String exceptionMessage, String errorAttribute) {		
		this(exceptionMessage);
		this.errorAttribute = errorAttribute;
	}

}
