/*
 * Builds and checks integrity markers for war archives. calculateValidationHashForWar hashes the
 * list of entry names and sizes with MD5 and renders it as lowercase hex, and
 * calculateHashAsHexForString does the same for any string. createValidationFile writes such a
 * value to disk, addFilesToExistingJarFile rebuilds the archive with those files added or
 * replaced, and verifyVerificationFilesInWar and getCommentForFileInWar read them back. The two
 * validation entries and the META-INF/ directory entry are left out of the hash, so adding the
 * markers later does not change it.
 */
package cmg.stdapp.webservices.frontend.util;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.common.exceptions.WebserviceValidationException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class WebserviceVerifier {

	// Prefix in jar file.
	private static final String METAINF = "META-INF/";

	// Names of war verification files in file system.
	public static final String CODEVALIDATION = "codevalidation";

	public static final String WARVALIDATION = "warvalidation";

	public WebserviceVerifier() {
	}

	/**
	 * Only names and sizes feed the hash, in the order JarFile lists them; for example, a 120-byte
	 * WEB-INF/web.xml adds "WEB-INF/web.xml:120;". An entry whose size is unknown contributes -1.
	 */
	public String calculateValidationHashForWar(final File aWarFile)
			throws WebserviceValidationException {
		try {
			final JarFile warFile = new JarFile(aWarFile);
			final Enumeration<JarEntry> enumeration = warFile.entries();
			final StringBuffer entryData = new StringBuffer();
			while (enumeration.hasMoreElements()) {
				final JarEntry entry = enumeration.nextElement();
				// Names are compared exactly, so only top-level entries named codevalidation or
				// warvalidation are skipped, and META-INF/MANIFEST.MF is still counted.
				if (!(entry.getName().equals(CODEVALIDATION)) && !(entry.getName().equals(WARVALIDATION))
						&& !entry.getName().equals(METAINF)) {
					entryData.append(entry.getName()).append(':').append(entry.getSize()).append(';');
				}
			}
			final byte[] aByteArray = calculateMD5Hash(entryData.toString());
			warFile.close();
			return WebserviceVerifier.convertToHex(aByteArray);
		} catch (IOException e) {
			throw new WebserviceValidationException("Exception trying to read the war file", e);
		} catch (NoSuchAlgorithmException e) {
			throw new WebserviceValidationException("Exception creating digester", e);
		}
	}

	private byte[] calculateMD5Hash(final String entryData) throws NoSuchAlgorithmException {
		final MessageDigest digest = MessageDigest.getInstance("MD5");
		// The string is turned into bytes with the platform default charset.
		digest.update(entryData.toString().getBytes());
		return digest.digest();
	}

	/**
	 * Returns null if the MD5 digest is not available.
	 */
	public String calculateHashAsHexForString(final String aString) {
		String aHash = null;
		try {
			aHash = WebserviceVerifier.convertToHex(calculateMD5Hash(aString));
		} catch (NoSuchAlgorithmException e) {
			// Nothing can/have to be done here.
		}
		return aHash;
	}

	/**
	 * Renames the archive to a .tmp sibling and streams its entries into a new file at the
	 * original path. Entries whose name equals the simple name of one of the new files are
	 * dropped, and the new files are then appended. If anything fails, the original archive is
	 * restored.
	 */
	public void addFilesToExistingJarFile(final File jarFile, final File[] files, final String[] comments) throws IOException {

		// Need to create a temp file here (rename the existing)
		final File tempFile = new File(jarFile.getParentFile() + File.separator + jarFile.getName() + ".tmp");
		// A stale temp file from an earlier run is removed so that the rename can succeed.
		tempFile.delete();
		boolean renameOk = jarFile.renameTo(tempFile);
		if (!renameOk) {
			throw new IOException("Could not rename the file " + jarFile.getAbsolutePath() + " to "
					+ tempFile.getAbsolutePath());
		}
		final byte[] buffer = new byte[1024];
		int bytesRead;
		boolean completed = false;
		FileInputStream tempInput = null;
		FileOutputStream jarOutput = null;
		try {
			// Get the load file as a stream.
			tempInput = new FileInputStream(tempFile);
			final JarInputStream aJarInputStream = new JarInputStream(tempInput);
			final Manifest theManifest = aJarInputStream.getManifest();
			jarOutput = new FileOutputStream(jarFile);
			// JarInputStream consumes the manifest rather than returning it as an entry, so
			// passing it here writes it exactly once.
			final JarOutputStream aJarOutputStream = new JarOutputStream(jarOutput, theManifest);
			JarEntry aJarEntry = aJarInputStream.getNextJarEntry();

			// First - copy existing files to the new jar.
			while (aJarEntry != null) {
				final String name = aJarEntry.getName();
				boolean notInFiles = true;
				// Replace if name is in files-array.
				for (final File f : files) {
					// Matching uses File.getName, so only root-level entries can be replaced.
					if (f.getName().equals(name)) {
						notInFiles = false;
						break;
					}
				}
				if (notInFiles) {
					// The entry is rebuilt from its name alone, so the old entry's comment and
					// timestamp are not carried over.
					aJarOutputStream.putNextEntry(new JarEntry(name));
					// Read from load file in buffer sized chunks.
					while ((bytesRead = aJarInputStream.read(buffer)) > 0) {
						// Add to jar.
						aJarOutputStream.write(buffer, 0, bytesRead);
					}
				}
				aJarEntry = aJarInputStream.getNextJarEntry();
			}
			aJarInputStream.close();

			// Second - add the new files to the jar.
			for (int i = 0; i < files.length; i++) {
				final InputStream in = new FileInputStream(files[i]);
				try {
					aJarEntry = new JarEntry(files[i].getName());
					// Comments are applied only when the array pairs one-to-one with files;
					// otherwise they are all ignored.
					if ((comments != null) && (comments.length == files.length)) {
						aJarEntry.setComment(comments[i]);
					}
					aJarOutputStream.putNextEntry(aJarEntry);
					// Read from load file in buffer sized chunks.
					while ((bytesRead = in.read(buffer)) > 0) {
						// Add to jar.
						aJarOutputStream.write(buffer, 0, bytesRead);
					}
					aJarOutputStream.closeEntry();
				} finally {
					in.close();
				}
			}
			// Close the jar file.
			aJarOutputStream.close();
			completed = true;
		} finally {
			closeQuietly(tempInput);
			closeQuietly(jarOutput);
			// The partial output is deleted and the temp file renamed back.
			if (!completed) {
				jarFile.delete();
				tempFile.renameTo(jarFile);
			}
		}
		// Reached only on success; after a failure the finally block has already moved the temp
		// file back.
		tempFile.delete();
	}

	private static void closeQuietly(final Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// Nothing can/have to be done here.
			}
		}
	}

	public String getCommentForFileInWar(final File warFile, final String fileName) throws IOException {
		final JarFile jarFile = new JarFile(warFile);
		try {
			// If the entry is missing, getJarEntry returns null and this line throws
			// NullPointerException.
			return jarFile.getJarEntry(fileName).getComment();
		} finally {
			jarFile.close();
		}
	}

	public boolean verifyVerificationFilesInWar(final File warFile) throws IOException {
		final JarFile jarFile = new JarFile(warFile);
		try {
			if ((jarFile.getJarEntry(CODEVALIDATION) != null) && (jarFile.getJarEntry(WARVALIDATION) != null)) {
				return true;
			}
			return false;
		} finally {
			jarFile.close();
		}
	}

	public File createValidationFile(final String fileName, final String fileContents) throws FileNotFoundException {
		final FileOutputStream outPutStream = new FileOutputStream(fileName);
		final PrintStream printStream = new PrintStream(outPutStream);
		// println adds a line separator, so the file holds the value plus a newline.
		printStream.println(fileContents);
		printStream.close();
		return new File(fileName);
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first; for example, byte 0xA3 (-93 as
	 * a signed byte) gives high nibble 10, written as 'a', then low nibble 3, so "a3".
	 */
	private static String convertToHex(final byte[] data) {
		final StringBuffer buf = new StringBuffer();
		int two_halfs;
		for (int i = 0; i < data.length; i++) {
			two_halfs = 0;
			// Masking with 0x0F discards the sign bits that the shift carries in from a negative
			// byte.
			int halfbyte = (data[i] >>> 4) & 0x0F;
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9)) {
					buf.append((char) ('0' + halfbyte));
				} else {
					buf.append((char) ('a' + (halfbyte - 10)));
				}
				halfbyte = data[i] & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}
}
