package cmg.util;

import cmg.services.Services;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the external entities (DTDs) of the definition files by their file name, first in
 * the etc folder and then on the class path, so that parsing does not go to the network. An
 * entity found in neither is left to the parser.
 */
public class FileEntityResolver implements EntityResolver {

	public InputSource resolveEntity(String publicId, String systemId) throws IOException {
		if (systemId == null) {
			return null;
		}
		final String name = systemId.substring(systemId.replace('\\', '/').lastIndexOf('/') + 1);
		InputStream in = null;
		final File local = new File(Services.getEtcPath(), name);
		if (local.isFile()) {
			in = new FileInputStream(local);
		} else {
			in = FileEntityResolver.class.getClassLoader().getResourceAsStream(name);
		}
		if (in == null) {
			return null;
		}
		final InputSource source = new InputSource(in);
		source.setPublicId(publicId);
		source.setSystemId(systemId);
		return source;
	}
}
