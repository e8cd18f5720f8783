/*
 * Checked exception thrown by TomcatController, carrying a message and, when one exists, the
 * underlying cause.
 */
package cmg.protocols.http;

/***************************************************************************************
 *
 * TomcatControllerException. Exception class for exceptions thrown by methods
 * in the TomcatController.
 * 
 **************************************************************************************/
public class TomcatControllerException extends Exception {

	private static final long serialVersionUID = -8328801790020874342L;

	
    public TomcatControllerException(String message) {
        super(message);
    }

    /**
     * Used where the underlying failure should stay available through getCause.
     */
    public TomcatControllerException(String message, Throwable cause) {
        super(message, cause);
    }

}
