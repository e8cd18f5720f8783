package cmg.stdapp.ccn;

/**
 * The values of the "ReturnStatus" parameter that a SCAP back end sets in the map event of a
 * request it has sent.
 */
public final class ReturnResult {

	/** The answer came back and its values are in the map event. */
	public static final Integer OK = Integer.valueOf(0);

	/** No answer came back in time. */
	public static final Integer TIMEOUT = Integer.valueOf(1);

	/** The request could not be sent to the peer. */
	public static final Integer CONNECTION_FAILURE = Integer.valueOf(2);

	/** The request or its answer could not be handled. */
	public static final Integer INTERNAL_FAILURE = Integer.valueOf(3);

	private ReturnResult() {
	}
}
