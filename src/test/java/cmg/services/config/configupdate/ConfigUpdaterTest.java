/*
 * Checks that ConfigUpdater.migrateConfig brings old settings files up to date. Each test writes a
 * settings file into a temporary folder, migrates it, and then reads back values, the revision
 * stamp and any backup file. Together the tests show which steps run for an old file, that a newer
 * file is left alone, the order the Diameter steps take, and how dotted activity names are
 * renamed.
 */
package cmg.services.config.configupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.util.IniFile;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The update of old settings and configuration files to the running version: the steps that
 * run, their order, and the backup of the original.
 */
public class ConfigUpdaterTest {

	/**
	 * Each test gets a fresh folder that is deleted afterwards, so backup files written beside a
	 * settings file do not carry over into the next test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A line like "[AlarmConfiguration]" opens a section, and every later line is split at its
	 * first '=' into key and value. Every other line must therefore contain '=' and come after a
	 * section header.
	 */
	private IniFile file(String aName, String... theLines) throws IOException {
		IniFile theFile = new IniFile(new File(folder.getRoot(), aName).getPath());
		String theSubject = null;
		for (String theLine : theLines) {
			if (theLine.startsWith("[")) {
				// Strips the brackets, so "[AlarmConfiguration]" becomes "AlarmConfiguration".
				theSubject = theLine.substring(1, theLine.length() - 1);
			} else {
				int theEquals = theLine.indexOf('=');
				theFile.setValue(theSubject, theLine.substring(0, theEquals), theLine.substring(theEquals + 1));
			}
		}
		// The file is saved to disk because the test later reopens it by name and looks for the
		// backup beside it.
		theFile.saveFile();
		return theFile;
	}

	@Test
	public void oldAlarmSettingsAreMigratedStampedAndBackedUp() throws IOException {
		// Version 5.0 marks the file as old; alarm 13050 should be dropped by the migration and
		// alarm 7 kept.
		IniFile theFile = file("AlarmConfig.ini", "[OVERALL_PROPERTIES]", "version=5.0", "[AlarmConfiguration]",
				"13050=13050,13050,3,1,2,1,1,gone|", "7=7,7,3,1,2,1,1,kept|");

		IniFile theResult = ConfigUpdater.migrateConfig(theFile);

		assertNull(theResult.getValue("AlarmConfiguration", "13050"));
		assertEquals("7,7,3,1,2,1,1,kept|", theResult.getValue("AlarmConfiguration", "7"));
		// The added WSBE entry holds the error alarm and, after '~', its cease alarm, which points
		// back to the error id with a 2 in the fourth field.
		String theWsbe = theResult.getValue("AlarmConfiguration", String.valueOf(NotificationId.WSBE_CONN_ERROR));
		assertTrue(theWsbe.startsWith(NotificationId.WSBE_CONN_ERROR + "," + NotificationId.WSBE_CONN_ERROR + ",3,1,"));
		assertTrue(theWsbe.contains("~" + NotificationId.WSBE_CONN_CEASE + "," + NotificationId.WSBE_CONN_ERROR + ",3,2,"));
		// The migrated file is stamped with the running product code as its revision.
		assertEquals(Version.getInstance().getManagerProductCode(), theResult.getValue("OVERALL_PROPERTIES", "revision"));
		// saved, and the original kept beside it
		assertNull(new IniFile(theFile.fileName).getValue("AlarmConfiguration", "13050"));
		// The backup name joins the old version and a build part; it is ".b0" here, where the file
		// has no buildnumber.
		IniFile theBackup = new IniFile(theFile.fileName + "-5.0.b0_org");
		assertEquals("13050,13050,3,1,2,1,1,gone|", theBackup.getValue("AlarmConfiguration", "13050"));

		// a second run adds no alarm twice
		ConfigUpdater.migrateConfig(theResult);
		// The WSBE entry is unchanged after the second run, so the step does not append the alarm
		// twice.
		assertEquals(theWsbe, theResult.getValue("AlarmConfiguration", String.valueOf(NotificationId.WSBE_CONN_ERROR)));
	}

	@Test
	public void aFileNewerThanEveryStepIsLeftAsItIs() throws IOException {
		// A revision and build newer than every step make migrateConfig change nothing.
		IniFile theFile = file("new.ini", "[OVERALL_PROPERTIES]", "revision=CXC_172_8170_R9A", "buildnumber=1",
				"[AlarmConfiguration]", "13050=13050,13050,3,1,2,1,1,stays|");

		ConfigUpdater.migrateConfig(theFile);

		assertEquals("CXC_172_8170_R9A", theFile.getValue("OVERALL_PROPERTIES", "revision"));
		assertEquals("13050,13050,3,1,2,1,1,stays|", theFile.getValue("AlarmConfiguration", "13050"));
		// With no migration there is no backup, even though the file has a buildnumber.
		assertFalse(new File(theFile.fileName + "-CXC_172_8170_R9A.b1_org").exists());
	}

	@Test
	public void diameterStepsRunInTheOrderOfTheirRevisions() throws IOException {
		// The FE app table has an empty row and a row with inline XML. The BE routing table's
		// second row has an empty realm.
		IniFile theFile = file("job.ini", "[OVERALL_PROPERTIES]", "name=job", "systems=FE,BE",
				"[FE.DiameterProfile]", "ownHost=fe.example", "ownRealm=example", "redirectHostUsage=2",
				"localAppTable=example,0,4,0,<xml/>;,,,,;other,0,4,0,defined;",
				"[FE.DiameterProtocolDefinitionProfile]", "definitions=defined,<d/>;",
				"[FE.DiameterSessionProfile]", "sequenceCheck=true", "responseTimeout=5000",
				"[BE.DiameterProfile]", "ownHost=be.example", "realmRoutingTable=realm,aaa://p1,,FAILOVER;,aaa://p2,,;");

		ConfigUpdater.migrateConfig(theFile);

		// the empty row went before the definition moved out, and the DCF table copied the result
		assertEquals("example,0,4,0,definition2;other,0,4,0,defined;", theFile.getValue("FE.DiameterProfile",
				"localAppTable"));
		assertEquals("defined,<d/>;definition2,<xml/>;", theFile.getValue("FE.DiameterProtocolDefinitionProfile",
				"definitions"));
		// Each DCF row is the migrated app row plus the system's ownHost and ownRealm:
		// "example,0,4,0,definition2" plus ",fe.example,example".
		assertEquals("example,0,4,0,definition2,fe.example,example;other,0,4,0,defined,fe.example,example;", theFile
				.getValue("FE.DiameterProfile", "localAppTableDCF"));
		assertEquals("true", theFile.getValue("FE.DiameterProfile", "dcfRevision"));
		// The number 2 for redirectHostUsage becomes the name ALL_REALM.
		assertEquals("ALL_REALM", theFile.getValue("FE.DiameterProfile", "redirectHostUsage"));
		// The boolean sequenceCheck is replaced by recordNumberSequenceCheck, and the old key is
		// removed.
		assertEquals("START_0_INCREASE_1", theFile.getValue("FE.DiameterSessionProfile", "recordNumberSequenceCheck"));
		assertNull(theFile.getValue("FE.DiameterSessionProfile", "sequenceCheck"));
		// The timeout 5000 becomes 5.
		assertEquals("5", theFile.getValue("FE.DiameterSessionProfile", "responseTimeout"));
		// the table became the tree before its peers took the realm of their group
		assertNull(theFile.getValue("BE.DiameterProfile", "realmRoutingTable"));
		assertEquals("realm,aaa://p1,,FAILOVER;realm,aaa://p2,,;", theFile.getValue("BE.DiameterProfile",
				"realmRoutingTree"));
		// BE's ownDiameterIdentity takes the value of its ownHost, while FE's ownHost is kept.
		assertEquals("be.example", theFile.getValue("BE.DiameterProfile", "ownDiameterIdentity"));
		assertEquals("fe.example", theFile.getValue("FE.DiameterProfile", "ownHost"));
	}

	@Test
	public void activityNamesLoseTheirDotsWithTheirSubjectsAndLinks() throws IOException {
		// System "a.b" holds a dot, and its sibling "a" is also a prefix of it; the links between
		// them must follow the rename.
		IniFile theFile = file("names.ini", "[OVERALL_PROPERTIES]", "name=job", "systems=a.b,a",
				"[SYSTEM a.b]", "type=Generic", "out=a", "[SYSTEM a]", "type=Generic", "out=a.b",
				"[a.b.GenericProfile]", "x=1", "[a.GenericProfile]", "x=2");

		ConfigUpdater.migrateConfig(theFile);

		assertEquals("a_b,a", theFile.getValue("OVERALL_PROPERTIES", "systems"));
		assertEquals("a", theFile.getValue("SYSTEM a_b", "out"));
		assertEquals("a_b", theFile.getValue("SYSTEM a", "out"));
		assertEquals("1", theFile.getValue("a_b.GenericProfile", "x"));
		// "a.GenericProfile" is left alone, so only the whole name "a.b" is replaced and not its
		// "a" prefix.
		assertEquals("2", theFile.getValue("a.GenericProfile", "x"));
		// Both old section headers are gone rather than copied.
		assertEquals(-1, theFile.findSubjectLine("a.b.GenericProfile"));
		assertEquals(-1, theFile.findSubjectLine("SYSTEM a.b"));
	}
}
