/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.util.bin;

/** The library's licence store. This stand-in holds no licence, so every request is refused. */
public final class LicenseDB {

	private LicenseDB() {
	}

	/** @throws LicenseException always: no licence is held */
	public static void getLicense(String product, String version) throws LicenseException {
		throw new LicenseException("No licence for " + product + " " + version);
	}
}
