package ericsson.services.mms.common.pips.exceptions;

/**
 * A PipsHaltException is thrown in an implementation of the PipsModule when the
 * handling of a request must halt. No PipsResult can be returned in case of
 * PipsHaltExceptions, and this exception needs to be handled by the caller
 * of this exception.
 * 
 * 
 */
public class PipsHaltException extends Exception {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 5145348896116523437L;

    /**
     * Constructor for PipsHaltException, to be used if the reason for halting
     * the execution is not known.
     */
    public PipsHaltException() {
    }
    

    /**
     * Constructor to be used if the reason for halting the execution is known.
     * This reason will be the message of the Exception.
     * 
     * @param reason
     */
    public PipsHaltException(final String reason) {
        // This extends Exception, not PipsException, so a catch of PipsException does not catch a
        // halt.
        super(reason); // the message
    }

    /**
     * Gets the reason for halting the execution from the Exception
     * implementation.
     * 
     * @return reason, or detailMessage
     */
    public String getReason() {
        // Returns null when the no-argument constructor was used, since no message is set then.
        return getMessage();
    }

}
