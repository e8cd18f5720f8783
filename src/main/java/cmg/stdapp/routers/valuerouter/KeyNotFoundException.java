package cmg.stdapp.routers.valuerouter;

import cmg.stdapp.javaformatter.exceptions.ParameterMissingException;

/**
 * A key that the routing code asked for is not in the map event. The value router sends the event
 * to its exception route.
 */
public class KeyNotFoundException extends ParameterMissingException {

	private static final long serialVersionUID = 1L;

	public KeyNotFoundException(String message) {
		super(message);
	}
}
