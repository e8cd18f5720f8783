package com.ericsson.cm.common.authorisation.license;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Encrypts the local back-up of the licences and decrypts it. No key is given to this build, so
 * nothing that it reads or writes yields a licence: a back-up reads as holding no licences, and
 * writing one fails.
 */
public final class Crypt {

	private final Logger myLogger;

	private Crypt(Logger aLogger) {
		myLogger = aLogger;
	}

	public static Crypt getInstance(Logger aLogger) {
		return new Crypt(aLogger);
	}

	/**
	 * @return the decrypted lines of the back-up: none, since there is no key; the stream is closed
	 */
	public List<String> doDecryption(InputStream anInput) {
		try {
			anInput.close();
		} catch (IOException e) {
		}
		myLogger.warning("No key to decrypt the license back up file with.");
		return new ArrayList<String>();
	}

	/**
	 * @throws IOException always, since there is no key to encrypt the back-up with
	 */
	public void doEncryption(Map<String, LicenseKeyValue> theLicenses) throws IOException {
		throw new IOException("No key to encrypt the license back up file with.");
	}
}
