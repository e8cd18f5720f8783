package cmg.services.tlsresource;

import com.ericsson.cm.common.util.FilePathResolver;

import java.io.File;

/**
 * Class that creates a folder for TLS certificates 
 * if that path don't exist in the file system.
 */
public class TlsCertPath {
	private static String preferedCertLocation = "$ETC/cert";
	
	/**
	 * Creates the file path for the certificates if 
	 * the path don't exist.
	 */
	public static void checkPath() {
		String resolvedPath = FilePathResolver.getPath(preferedCertLocation);		
		File file = new File(resolvedPath);
		// mkdir creates only the last path element, so the parent directory of the resolved path
		// must already exist.
		if (!file.exists() || !file.isDirectory()) {
			file.mkdir();
		}
	}
	
}
