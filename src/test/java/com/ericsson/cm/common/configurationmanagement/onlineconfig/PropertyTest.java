/*
 * Defines SampleProfile with one property of each kind: a validated host, a port limited to 1 to
 * 65535, a boolean, a TCP or SCTP choice and a two-column table. The tests check that
 * setValueAsString refuses bad text and keeps the former value. They also check that a table's
 * text form gives back the same cells, that a profile is saved and loaded under its field names,
 * and HostValidator's address helpers. Each profile is built with a null BaseSystem.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.HostValidator;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;
import com.ericsson.cm.common.util.IniFile;

import org.junit.Test;

/**
 * The rules that a value must meet to be taken by its property, and the text form of a profile.
 */
public class PropertyTest {

	public static class SampleProfile extends Profile implements Profile.PassiveAble {

		private static final long serialVersionUID = 1L;

		public SampleProfile(BaseSystem esys) {
			super(esys);
		}

		public Property host = new Property(this, "localhost", true, new Validator[] {new HostValidator(true)});

		/**
		 * Starts at 3868; the test shows 0 and 65536 refused and 65535 taken, so the bounds hold
		 * both ways.
		 */
		public Property port = new Property(this, 3868, "", 1, 65535);

		public Property active = new Property(this, false);

		public ChoiceProperty mode = new ChoiceProperty(this, "TCP", "TCP, SCTP", true, new Validator[] {});

		/**
		 * A table whose two columns are headed Host and Port.
		 */
		public Property peers = new Property(this, 2, 2, new String[] {"Host", "Port"}, new int[] {50, 50}, new Validator[] {});
	}

	/**
	 * Requires a SetPropertyValueException and the same text afterwards, so a refused value is
	 * never half applied.
	 */
	private static void refused(Property aProperty, String aValue) {
		String theBefore = aProperty.getValueAsString();
		try {
			aProperty.setValueAsString(aValue);
			fail("'" + aValue + "' was taken by " + aProperty.getFieldName());
		} catch (SetPropertyValueException e) {
			assertEquals(theBefore, aProperty.getValueAsString());
		}
	}

	@Test
	public void valuesThatBreakTheRulesAreRefusedAndTheFormerValueStays() throws Exception {
		SampleProfile theProfile = new SampleProfile(null);
		refused(theProfile.port, "0");
		refused(theProfile.port, "65536");
		refused(theProfile.port, "38x");
		refused(theProfile.host, "");
		refused(theProfile.host, "not a host!");
		refused(theProfile.active, "yes");
		refused(theProfile.mode, "UDP");

		// Surrounding spaces are trimmed, "TRUE" is read without regard to case, and a bracketed
		// IPv6 address is taken as a host.
		theProfile.port.setValueAsString(" 65535 ");
		assertEquals(65535, theProfile.port.getIntValue().intValue());
		theProfile.active.setValueAsString("TRUE");
		assertEquals(Boolean.TRUE, theProfile.active.getValue());
		theProfile.mode.setValueAsString("SCTP");
		theProfile.host.setValueAsString("[::1]");
	}

	@Test
	public void aTableKeepsItsCellsThroughItsTextForm() throws Exception {
		SampleProfile theProfile = new SampleProfile(null);
		// Cells holding a comma, a semicolon, a backslash and an empty string must come back
		// unchanged through serialize and matrixDeserialize.
		Object[][] theRows = {{"a,b", "1;2"}, {"c\\d", ""}};
		theProfile.peers.setMatrixValue(theRows);
		assertArrayEquals(theRows, MatrixUtil.matrixDeserialize(theProfile.peers.serialize(), 2));
		// A text with a single cell gives one row padded with "" up to the two columns.
		assertArrayEquals(new Object[][] {{"x", ""}}, MatrixUtil.matrixDeserialize("x", 2));
		// A row made only of "" and null counts as empty.
		assertEquals(true, MatrixUtil.isEmpty(new Object[][] {{"", null}}));
		// an empty table, rows of nulls, is written as no rows
		assertEquals("", new SampleProfile(null).peers.serialize());
	}

	@Test
	public void aProfileIsSavedAndLoadedByItsFieldNames() throws Exception {
		SampleProfile theProfile = new SampleProfile(null);
		theProfile.port.setValueAsString("3870");
		// The passive flag is saved and loaded along with the properties.
		theProfile.setPassive(true);
		IniFile theFile = new IniFile();
		theProfile.save(theFile, "S");
		assertEquals("3870", theFile.getValue("S", "port"));

		SampleProfile theCopy = new SampleProfile(null);
		// A key no field matches is skipped on load.
		theFile.setValue("S", "unknown", "ignored");
		theCopy.load(theFile, "S");
		assertEquals("3870", theCopy.port.getValueAsString());
		assertEquals(true, theCopy.isPassive());

		// A load holding an out-of-range port throws, and the port keeps 3870.
		theFile.setValue("S", "port", "-1");
		try {
			theCopy.load(theFile, "S");
			fail("a port of -1 was loaded");
		} catch (SetPropertyValueException e) {
			assertEquals("3870", theCopy.port.getValueAsString());
		}
	}

	@Test
	public void hostsAreToldApart() {
		// getIPAddressType gives 1 for IPv4, 2 for IPv6 and 0 otherwise; 256 is outside an IPv4
		// octet, so it gives 0.
		assertEquals(1, HostValidator.getIPAddressType("127.0.0.1"));
		assertEquals(2, HostValidator.getIPAddressType("::1"));
		assertEquals(0, HostValidator.getIPAddressType("256.0.0.1"));
		assertEquals("::1", HostValidator.getIPV6HostAddressFromURI("aaa://[::1]:3868"));
		assertEquals(3868, HostValidator.getIPV6PortFromURI("aaa://[::1]:3868"));
		// The URI helpers only accept a bracketed IPv6 host; a host name gives null, and a missing
		// port gives -1.
		assertNull(HostValidator.getIPV6HostAddressFromURI("aaa://localhost:3868"));
		assertEquals(-1, HostValidator.getIPV6PortFromURI("[::1]"));
	}
}
