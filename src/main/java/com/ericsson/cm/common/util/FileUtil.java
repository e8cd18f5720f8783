package com.ericsson.cm.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Reads small settings files.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * @return the file's contents without line ends, or null if there is no such file
	 */
	public static String readFile(String aFileName) throws IOException {
		File theFile = new File(aFileName);
		if (!theFile.isFile()) {
			return null;
		}
		StringBuilder theText = new StringBuilder();
		for (String theLine : Files.readAllLines(theFile.toPath(), Charset.defaultCharset())) {
			theText.append(theLine);
		}
		return theText.toString();
	}
}
