/*
 * Checked exception thrown by GTPPRequestHandler's constructor when its UDP or TCP receiver cannot
 * be created, carrying that error's message; the four constructors mirror Exception's.
 */
package cmg.stdapp.gtp.gtpprime.backend.dispatcher;

public class GTPPRequestHandlerInitializationException extends Exception {

	private static final long serialVersionUID = -8232434894340372084L;

	public GTPPRequestHandlerInitializationException() {
		super();

	}

	public GTPPRequestHandlerInitializationException(String message) {
		super(message);

	}

	public GTPPRequestHandlerInitializationException(Throwable cause) {
		super(cause);

	}

	public GTPPRequestHandlerInitializationException(String message,
			Throwable cause) {
		super(message, cause);

	}

}
