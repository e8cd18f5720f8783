package ericsson.services.mms.common.pips.exceptions;

/**
 * Common generic PIPS exception class.
 * 
 *
 */
public class PipsException extends Exception {

    private static final long serialVersionUID = 2406564207417390008L;

    /**
     * Create the exception.
     * 
     * @param message
     *            exception message
     */
    public PipsException(final String message) {
	// Only the message is kept; no cause is chained, so any detail has to go into the text.
	super(message);
    }
}
