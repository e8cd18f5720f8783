/*
 * Checked exception that a CGFStatusListener throws when asked to change the status of a CGF it
 * doesn't know; CGF only logs it.
 */
package cmg.stdapp.gtp.gtpprime.backend.cgf;

public class CGFNotFoundException extends Exception {

	private static final long serialVersionUID = -4625126540829442151L;

	public CGFNotFoundException() {
	}

	public CGFNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public CGFNotFoundException(String message) {
		super(message);
	}

	public CGFNotFoundException(Throwable cause) {
		super(cause);
	}

}
