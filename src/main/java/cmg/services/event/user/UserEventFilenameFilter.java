package cmg.services.event.user;

import java.io.File;
import java.io.FilenameFilter;

/**
 * {@link java.io.File} filter implementation for user event file scanning. The method accept()
 * checks if file ends with the defined suffix.
 */
class UserEventFilenameFilter implements FilenameFilter {

	private final String suffix;

	/**
	 * Creates a new instance of <b> UserEventFilenameFilter</b>.
	 * 
	 * @param suffix the filter extension
	 */
	public UserEventFilenameFilter(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * @see java.io.FilenameFilter#accept(File, String)
	 */
	public boolean accept(File currentDirectory, String name) {
		// Matches the name only, case-sensitively. Any entry, directory or not, whose name ends
		// with the suffix is accepted.
		if (!name.endsWith(suffix)) {
			return false;
		}
		return true;
	}
}
