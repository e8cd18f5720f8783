package cmg.stdapp.airnable.protocol;

import java.io.IOException;

/**
 * The stream does not start a message (no 0xAAAA start marker) where one must begin; the
 * connection cannot find its way back and is closed.
 */
class OutOfSyncException extends IOException {

	private static final long serialVersionUID = 1L;

	OutOfSyncException(String message) {
		super(message);
	}
}
