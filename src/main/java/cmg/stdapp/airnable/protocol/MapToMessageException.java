/*
 * Checked exception for a map that cannot become a message; ResultMessage's map constructor raises
 * it for a missing or unparseable entry.
 */
package cmg.stdapp.airnable.protocol;

public class MapToMessageException extends Exception {
	private static final long serialVersionUID = 743675531036889649L;

	public MapToMessageException(String message) {
		super(message);
	}

	public MapToMessageException(String message, Throwable cause) {
		super(message, cause);
	}
}
