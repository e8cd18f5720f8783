package cmg.stdapp.http.backend.connection.http;

/**
 * The outcome of one call on a connection: whether it succeeded, and the HTTP status code of a
 * failed answer (0 when there was none).
 */
public class HttpReturnParams {

	private boolean mySuccess;

	private int myHttpStatusCode;

	public boolean isSuccess() {
		return mySuccess;
	}

	public void setSuccess(boolean aSuccess) {
		mySuccess = aSuccess;
	}

	public int getHttpStatusCode() {
		return myHttpStatusCode;
	}

	public void setHttpStatusCode(int aHttpStatusCode) {
		myHttpStatusCode = aHttpStatusCode;
	}
}
