package cmg.stdapp.gcap;

/**
 * Error codes that the GAP client puts into the error responses that it makes itself, for requests
 * whose answer was lost with the connection or did not come in time.
 */
public final class Gcap {

	/** ErrorCode of an error response made by the client, not sent by the GAP server */
	public static final Integer INTERNAL_ERROR = Integer.valueOf(1);

	private Gcap() {
	}
}
