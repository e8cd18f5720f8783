package cmg.util;

import java.io.File;
import java.io.IOException;

/**
 * Checks the folders that the server writes to.
 */
public final class Directory {

	private Directory() {
	}

	/**
	 * @param path the folder
	 * @param create true to create the folder (and its parents) when it does not exist
	 * @return true when the path is a folder that can be written
	 * @throws IOException when the path is not a folder, cannot be created or cannot be written
	 */
	public static boolean validate(String path, boolean create) throws IOException {
		final File dir = new File(path);
		if (!dir.exists() && create && !dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("Cannot create the folder " + path);
		}
		if (!dir.isDirectory()) {
			throw new IOException(path + " is not a folder");
		}
		if (!dir.canWrite()) {
			throw new IOException("Cannot write in the folder " + path);
		}
		return true;
	}
}
