/*
 * Loads whole text files, from a resolved path or a URL, and writes bytes to a resolved path; both
 * loaders hand their open stream to load, which reads and decodes it.
 */
package com.ericsson.cm.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads a text file, named by a path or a URL, as a string, and stores bytes in a file.
 */
public final class FileLoader {

	private FileLoader() {
	}

	public static String loadFile(String aPath) throws IOException {
		return load(new java.io.FileInputStream(FilePathResolver.getPath(aPath)));
	}

	public static String loadFile(URL aUrl) throws IOException {
		return load(aUrl.openStream());
	}

	public static void saveFile(byte[] theContent, String aPath) throws IOException {
		File theFile = new File(FilePathResolver.getPath(aPath));
		// A bare file name has no parent folder, so mkdirs runs only when the path names one.
		if (theFile.getParentFile() != null) {
			theFile.getParentFile().mkdirs();
		}
		OutputStream theOut = new FileOutputStream(theFile);
		try {
			theOut.write(theContent);
		} finally {
			theOut.close();
		}
	}

	/**
	 * Closes the stream in every case; the text is decoded with the platform's default charset
	 * name.
	 */
	private static String load(InputStream anInput) throws IOException {
		try {
			ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
			byte[] theBuffer = new byte[4096];
			int theCount;
			while ((theCount = anInput.read(theBuffer)) != -1) {
				theBytes.write(theBuffer, 0, theCount);
			}
			return theBytes.toString(I18nUtil.getDefaultCharsetName());
		} finally {
			anInput.close();
		}
	}
}
