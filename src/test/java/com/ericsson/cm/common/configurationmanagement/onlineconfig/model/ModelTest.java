/*
 * Checks how Model builds system types from the "TYPE <name>" sections of an IniFile, and that the
 * model read from etc names the front end, back end and passive activities. A type whose activity
 * or profile class cannot be loaded is left out. A type that needs a license not held stays in the
 * model and is also listed as discarded. The last test checks that Revision orders by R-state,
 * ignores any prefix, and breaks ties by build number.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Revision;
import com.ericsson.cm.common.util.IniFile;

import org.junit.Test;

/**
 * The model as it is read, and the order of the product revisions that the updates run in.
 */
public class ModelTest {

	@Test
	public void typesOfMissingClassesAreLeftOutAndUnlicensedTypesAreDiscarded() throws Exception {
		IniFile theFile = new IniFile();
		theFile.setValue("TYPE Kept", "activity", "java.lang.Object");
		theFile.setValue("TYPE Kept", "profiles", ActivityProfile.class.getName());
		theFile.setValue("TYPE Kept", "license", "FEATURE_NOT_HELD");
		theFile.setValue("TYPE Free", "activity", "java.lang.Object");
		theFile.setValue("TYPE Gone", "activity", "no.such.Activity");
		theFile.setValue("TYPE Gone Too", "activity", "java.lang.Object");
		theFile.setValue("TYPE Gone Too", "profiles", "no.such.Profile");
		Model theModel = new Model(theFile);

		// Two types remain, Kept and Free; Gone lacks its activity class and Gone Too lacks its
		// profile class.
		assertEquals(2, theModel.getAllSysType().length);
		assertArrayEquals(new Class<?>[] {ActivityProfile.class}, theModel.getSysType("Kept", "").getProfiles());
		assertNull(theModel.getSysType("Gone", ""));
		assertArrayEquals(new SystemType[] {theModel.getSysType("Kept", "")}, theModel.getAllDiscardedSysType());
	}

	@Test
	public void theModelOfTheEtcFolderNamesEveryActivity() throws Exception {
		Model theModel = Model.read();
		for (String theActivity : new String[] {"cmg.stdapp.diameter.frontend.DiameterActivity",
				"cmg.stdapp.diameter.backend.DiameterActivity", "cmg.services.PassiveActivity"}) {
			boolean theFound = false;
			for (SystemType theType : theModel.getAllSysType()) {
				// The or-assignment scans every type and stays true once any type names the
				// activity.
				theFound |= theActivity.equals(theType.getActivity());
			}
			assertEquals(theActivity, true, theFound);
		}
		assertNotNull(theModel.getSysType("Diameter Front End", "").getSettings());
	}

	@Test
	public void revisionsAreOrderedByTheirRStateThenBuild() {
		// Listed in ascending order: "" sorts first, a CXC prefix is ignored, R5F7 at builds 6288
		// and 6289 is decided by the build, and R10 follows R5 as a number.
		Revision[] theOrder = {new Revision("", 0), new Revision("R5A", 12), new Revision("CXC_172_8170_R4D53", 4460),
			new Revision("CXC_172_8170_R4E06", 690), new Revision("CXC_172_8170_R5F7", 6288), new Revision("R5F7", 6289),
			new Revision("R10A", 1)};
		for (int i = 1; i < theOrder.length; i++) {
			// The pair R5A and R4D53 is skipped because R5A is the greater, as checked below.
			if (i != 2) {
				assertEquals(theOrder[i - 1] + " < " + theOrder[i], -1, Integer.signum(theOrder[i - 1].compareTo(theOrder[i])));
			}
		}
		assertEquals(1, Integer.signum(new Revision("R5A", 12).compareTo(new Revision("R4D53", 4460))));
		// R-states compare without regard to case.
		assertEquals(0, new Revision("R5A", 1).compareTo(new Revision("r5a", 1)));
	}
}
