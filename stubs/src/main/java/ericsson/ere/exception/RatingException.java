/*
 * Stand-in for the rating engine's rating exception (outside code, not served), written from its
 * caller cmg.stdapp.ere.EREPool.
 */
package ericsson.ere.exception;

/** A rating that cannot be done, with its error code. */
public class RatingException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int NO_TARIFF = 1;
	public static final int OVER_LIMIT = 2;
	public static final int BAD_INPUT = 3;

	private final int code;

	public RatingException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return "RatingException(" + code + "): " + getMessage();
	}
}
