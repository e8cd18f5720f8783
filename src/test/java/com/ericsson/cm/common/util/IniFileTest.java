/*
 * Checks how IniFile reads, edits and saves a file of [subject] sections and name=value lines.
 * Each test writes a file in a temporary folder, opens it, changes it in memory and saves, then
 * compares the file line by line. This shows that edits touch only their own lines while comments
 * and blank lines stay in place. A missing file reads as empty, and name matching ignores case
 * only when asked.
 */
package com.ericsson.cm.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniFileTest {

	@Rule
	public TemporaryFolder myFolder = new TemporaryFolder();

	/**
	 * The lines are written in the platform charset, the same one read uses, so the comparison
	 * sees the exact text.
	 */
	private File write(String... theLines) throws Exception {
		File theFile = myFolder.newFile("server.ini");
		Files.write(theFile.toPath(), Arrays.asList(theLines), Charset.defaultCharset());
		return theFile;
	}

	private List<String> read(File aFile) throws Exception {
		return Files.readAllLines(aFile.toPath(), Charset.defaultCharset());
	}

	@Test
	public void valuesAreReadAndChangedInPlaceKeepingTheRestOfTheFile() throws Exception {
		// The spaces around '=' and the second '=' inside the url value show how a line is split.
		// It is split at the first '=' only, with the parts trimmed.
		File theFile = write("; settings", "[OVERALL_PROPERTIES]", "version = 1.0", "url=jdbc:x?a=b", "",
				"[REPORTING_STATE]", "NPR_TR=true");
		IniFile theIni = new IniFile(theFile.getPath());

		assertEquals("1.0", theIni.getValue("OVERALL_PROPERTIES", "version"));
		assertEquals("jdbc:x?a=b", theIni.getValue("OVERALL_PROPERTIES", "url"));
		assertNull(theIni.getValue("OVERALL_PROPERTIES", "missing"));
		assertNull(theIni.getValue("MISSING", "version"));
		// Subjects and variables come back in file order, and an unknown subject gives an empty
		// array rather than null.
		assertArrayEquals(new String[] { "OVERALL_PROPERTIES", "REPORTING_STATE" }, theIni.getSubjects());
		assertArrayEquals(new String[] { "version", "url" }, theIni.getVariables("OVERALL_PROPERTIES"));
		assertEquals(0, theIni.getVariables("MISSING").length);

		// The changed value is written back as 'version=2.0' without spaces. The new variable goes
		// after the last value of its subject, before the blank line, and the new subject is added
		// at the end of the file.
		theIni.setValue("OVERALL_PROPERTIES", "version", "2.0");
		theIni.setValue("OVERALL_PROPERTIES", "buildnumber", "7");
		theIni.setValue("PREVIOUS_LOGGER_STATE", "transaction.[c] cfg", "INFO");
		theIni.saveFile();

		assertEquals(Arrays.asList("; settings", "[OVERALL_PROPERTIES]", "version=2.0", "url=jdbc:x?a=b", "buildnumber=7", "",
				"[REPORTING_STATE]", "NPR_TR=true", "[PREVIOUS_LOGGER_STATE]", "transaction.[c] cfg=INFO"), read(theFile));
		// A name containing brackets, such as a configuration logger name, reads back once the
		// file is opened again.
		assertEquals("INFO", new IniFile(theFile.getPath()).getValue("PREVIOUS_LOGGER_STATE", "transaction.[c] cfg"));
	}

	@Test
	public void deletingAValueOrASubjectRemovesOnlyItsLines() throws Exception {
		// The comment after REPORTING_STATE counts as part of that subject, so the expected file
		// drops it along with the subject.
		File theFile = write("[A]", "x=1", "y=2", "[REPORTING_STATE]", "NPR_TR=false", "; kept", "[B]", "z=3");
		IniFile theIni = new IniFile(theFile.getPath());

		theIni.deleteValue("A", "x");
		// Deleting a value or a subject that does not exist leaves the file unchanged.
		theIni.deleteValue("A", "missing");
		theIni.deleteSubject("REPORTING_STATE");
		theIni.deleteSubject("MISSING");
		theIni.saveFile();

		assertEquals(Arrays.asList("[A]", "y=2", "[B]", "z=3"), read(theFile));
	}

	@Test
	public void aMissingFileReadsEmptyAndIsCreatedWhenSaved() throws Exception {
		File theFile = new File(myFolder.getRoot(), "etc/new.dat");
		// Neither the file nor its etc folder exists yet. The file reads as empty, and
		// setAndSaveValue is expected to create it and return true.
		IniFile theIni = new IniFile(theFile.getPath(), true);
		assertEquals(0, theIni.getSubjects().length);

		assertTrue(theIni.setAndSaveValue("Out_Daily", "index", "41"));
		theIni.setValue("Out_Daily", "index", "42");
		// loadFile rereads the file and drops the unsaved 42, so the saved 41 is read.
		theIni.loadFile();

		assertEquals("41", theIni.getValue("Out_Daily", "index"));
		// An IniFile built without a path cannot save and returns false.
		assertFalse(new IniFile().setAndSaveValue("A", "b", "c"));
	}

	@Test
	public void namesAreMatchedIgnoringCaseOnlyWhereAsked() throws Exception {
		File theFile = write("[Admin]", "Password=secret");

		// Without the flag, names must match in case, so the lookup and findSubjectLine give null
		// and -1. The flag, passed to findSubjectLine or to the constructor, turns on matching
		// that ignores case. The 0 is the index of the file's first line.
		assertNull(new IniFile(theFile.getPath()).getValue("admin", "password"));
		assertEquals(-1, new IniFile(theFile.getPath()).findSubjectLine("admin"));
		assertEquals(0, new IniFile(theFile.getPath()).findSubjectLine("admin", true));
		assertEquals("secret", new IniFile(theFile.getPath(), true).getValue("admin", "password"));
	}
}
