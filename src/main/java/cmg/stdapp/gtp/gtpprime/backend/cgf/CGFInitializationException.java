/*
 * Checked exception that CGF.initialize throws when its transport manager can't be set up.
 */
package cmg.stdapp.gtp.gtpprime.backend.cgf;

public class CGFInitializationException extends Exception {

	private static final long serialVersionUID = 4217722774618548082L;

	public CGFInitializationException() {
	}

	public CGFInitializationException(String message) {
		super(message);
	}

	public CGFInitializationException(Throwable cause) {
		super(cause);
	}

	public CGFInitializationException(String message, Throwable cause) {
		super(message, cause);
	}

}
