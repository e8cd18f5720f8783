package com.ericsson.cm.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * An INI file, the form that the settings, users and configurations are kept in:
 *
 * <pre>
 * ; comment
 * [SUBJECT]
 * variable=value
 * </pre>
 *
 * The file is held as its lines, so that saving keeps the comments, blank lines and order of what
 * was read. A value is the text after the first '=' of its line, trimmed, as is the variable name
 * before it. Subject and variable names are matched exactly, or ignoring case where the file is
 * made so. A file that does not exist reads as empty and is created when saved.
 */
public class IniFile {

	/** The file that loadFile reads and saveFile writes; null for a file held only in memory. */
	public String fileName;

	private final boolean myIgnoreCase;

	private final List<String> myLines = new ArrayList<String>();

	/**
	 * An empty file held in memory.
	 */
	public IniFile() {
		this(null, false);
	}

	public IniFile(String aFileName) {
		this(aFileName, false);
	}

	/**
	 * @param aFileName the file, read at once if it exists
	 * @param anIgnoreCase whether subject and variable names are matched ignoring case
	 */
	public IniFile(String aFileName, boolean anIgnoreCase) {
		fileName = aFileName;
		myIgnoreCase = anIgnoreCase;
		if (aFileName != null) {
			try {
				loadFile();
			} catch (IOException e) {
				myLines.clear();
			}
		}
	}

	/**
	 * Reads the lines of a stream, which is closed; the file has no name to be saved under.
	 */
	public IniFile(InputStream anInput) {
		myIgnoreCase = false;
		try {
			read(anInput);
		} catch (IOException e) {
			myLines.clear();
		}
	}

	/**
	 * Reads a resource; the file has no name to be saved under. A null URL gives an empty file.
	 */
	public IniFile(URL aUrl) {
		myIgnoreCase = false;
		if (aUrl != null) {
			try {
				read(aUrl.openStream());
			} catch (IOException e) {
				myLines.clear();
			}
		}
	}

	/**
	 * Reads the file again, dropping what is held. A file that does not exist reads as empty.
	 */
	public synchronized void loadFile() throws IOException {
		myLines.clear();
		File theFile = new File(fileName);
		if (theFile.exists()) {
			read(new FileInputStream(theFile));
		}
	}

	private void read(InputStream anInput) throws IOException {
		BufferedReader theReader = new BufferedReader(new InputStreamReader(anInput, Charset.defaultCharset()));
		try {
			String theLine;
			while ((theLine = theReader.readLine()) != null) {
				myLines.add(theLine);
			}
		} finally {
			theReader.close();
		}
	}

	/**
	 * Writes the lines to the file, creating its folder if need be.
	 *
	 * @throws IOException if the file has no name or cannot be written
	 */
	public synchronized void saveFile() throws IOException {
		if (fileName == null) {
			throw new IOException("The INI file has no file name");
		}
		File theFile = new File(fileName);
		if (theFile.getAbsoluteFile().getParentFile() != null) {
			theFile.getAbsoluteFile().getParentFile().mkdirs();
		}
		Writer theWriter = new OutputStreamWriter(new java.io.FileOutputStream(theFile), Charset.defaultCharset());
		try {
			for (String theLine : myLines) {
				theWriter.write(theLine);
				theWriter.write(System.lineSeparator());
			}
		} finally {
			theWriter.close();
		}
	}

	private boolean same(String a, String b) {
		return myIgnoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	/**
	 * @return the subject's name if the line starts a subject, else null
	 */
	private static String subjectOf(String aLine) {
		String theLine = aLine.trim();
		if (theLine.startsWith("[")) {
			int theEnd = theLine.lastIndexOf(']');
			if (theEnd > 0) {
				return theLine.substring(1, theEnd).trim();
			}
		}
		return null;
	}

	/**
	 * @return the variable's name if the line sets a variable, else null
	 */
	private static String variableOf(String aLine) {
		String theLine = aLine.trim();
		if (theLine.isEmpty() || theLine.startsWith(";") || theLine.startsWith("#") || theLine.startsWith("[")) {
			return null;
		}
		int theEquals = theLine.indexOf('=');
		return theEquals < 0 ? null : theLine.substring(0, theEquals).trim();
	}

	/**
	 * @return the index of the line that starts the subject, or -1 if there is none
	 */
	public int findSubjectLine(String aSubject) {
		return findSubjectLine(aSubject, myIgnoreCase);
	}

	/**
	 * @param anIgnoreCase whether the name is matched ignoring case
	 * @return the index of the line that starts the subject, or -1 if there is none
	 */
	public synchronized int findSubjectLine(String aSubject, boolean anIgnoreCase) {
		for (int i = 0; i < myLines.size(); i++) {
			String theSubject = subjectOf(myLines.get(i));
			if (theSubject != null && (anIgnoreCase ? theSubject.equalsIgnoreCase(aSubject) : theSubject.equals(aSubject))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the index after the last line of the subject that starts at the given line
	 */
	private int endOfSubject(int aSubjectLine) {
		int i = aSubjectLine + 1;
		while (i < myLines.size() && subjectOf(myLines.get(i)) == null) {
			i++;
		}
		return i;
	}

	private int findVariableLine(String aSubject, String aVariable) {
		int theStart = findSubjectLine(aSubject);
		if (theStart < 0) {
			return -1;
		}
		int theEnd = endOfSubject(theStart);
		for (int i = theStart + 1; i < theEnd; i++) {
			String theVariable = variableOf(myLines.get(i));
			if (theVariable != null && same(theVariable, aVariable)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the value, or null if the subject or the variable is missing
	 */
	public synchronized String getValue(String aSubject, String aVariable) {
		int theLine = findVariableLine(aSubject, aVariable);
		if (theLine < 0) {
			return null;
		}
		String theText = myLines.get(theLine);
		return theText.substring(theText.indexOf('=') + 1).trim();
	}

	/**
	 * Sets the variable, adding it at the end of its subject, and the subject at the end of the
	 * file, if they are missing. A null value is written as an empty one.
	 */
	public synchronized void setValue(String aSubject, String aVariable, String aValue) {
		String theLine = aVariable + "=" + (aValue == null ? "" : aValue);
		int theVariableLine = findVariableLine(aSubject, aVariable);
		if (theVariableLine >= 0) {
			myLines.set(theVariableLine, theLine);
			return;
		}
		int theSubjectLine = findSubjectLine(aSubject);
		if (theSubjectLine < 0) {
			myLines.add("[" + aSubject + "]");
			myLines.add(theLine);
			return;
		}
		// after the subject's last variable, before the blank lines and comments that end it
		int theEnd = endOfSubject(theSubjectLine);
		while (theEnd - 1 > theSubjectLine && variableOf(myLines.get(theEnd - 1)) == null) {
			theEnd--;
		}
		myLines.add(theEnd, theLine);
	}

	/**
	 * Sets the variable and saves the file.
	 *
	 * @return whether the file was saved
	 */
	public synchronized boolean setAndSaveValue(String aSubject, String aVariable, String aValue) {
		setValue(aSubject, aVariable, aValue);
		try {
			saveFile();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Removes the variable, if it is there.
	 */
	public synchronized void deleteValue(String aSubject, String aVariable) {
		int theLine = findVariableLine(aSubject, aVariable);
		if (theLine >= 0) {
			myLines.remove(theLine);
		}
	}

	/**
	 * Removes the subject with all its lines, if it is there.
	 */
	public synchronized void deleteSubject(String aSubject) {
		int theStart = findSubjectLine(aSubject);
		if (theStart >= 0) {
			myLines.subList(theStart, endOfSubject(theStart)).clear();
		}
	}

	/**
	 * @return the names of the subjects, in the order of the file
	 */
	public synchronized String[] getSubjects() {
		List<String> theSubjects = new ArrayList<String>();
		for (String theLine : myLines) {
			String theSubject = subjectOf(theLine);
			if (theSubject != null) {
				theSubjects.add(theSubject);
			}
		}
		return theSubjects.toArray(new String[theSubjects.size()]);
	}

	/**
	 * @return the names of the subject's variables, in the order of the file; none if the subject
	 *         is missing
	 */
	public synchronized String[] getVariables(String aSubject) {
		List<String> theVariables = new ArrayList<String>();
		int theStart = findSubjectLine(aSubject);
		if (theStart >= 0) {
			int theEnd = endOfSubject(theStart);
			for (int i = theStart + 1; i < theEnd; i++) {
				String theVariable = variableOf(myLines.get(i));
				if (theVariable != null) {
					theVariables.add(theVariable);
				}
			}
		}
		return theVariables.toArray(new String[theVariables.size()]);
	}
}
