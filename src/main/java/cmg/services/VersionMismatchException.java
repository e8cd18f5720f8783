/*
 * Reports that this component's software version differs from the manager's, building its message
 * on demand from the two stored version strings.
 */
package cmg.services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;

public class VersionMismatchException extends ServiceNotAvailableException {
	private static final long serialVersionUID = 7701519920611302487L;
	private static final String MESSAGE = "The current software version %s differs from the software version used by the manager %s. Please check the version of all installed components";
	private final String current;
	private final String expected;
	
	public VersionMismatchException(String current, String expected) {
		this.current = current;
		this.expected = expected;
	}
	
	public String getMessage() {
		// current fills the first %s and expected the second. A null value prints as "null".
		return String.format(MESSAGE, current, expected);
	}
	
	public String getCurrent() {
		return current;
	}
	
	public String getExpected() {
		return expected;
	}
}
