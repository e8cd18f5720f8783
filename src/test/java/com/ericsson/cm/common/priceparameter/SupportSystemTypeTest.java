/*
 * Checks how a support system setting maps to a SupportSystemType, falling back to BSS. It also
 * checks that no type is licensed when the manager's licences are absent.
 */
package com.ericsson.cm.common.priceparameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SupportSystemTypeTest {

	@Test
	public void theSupportSystemSettingNamesTheTypeAndDefaultsToBss() {
		// The setting may be given in lower case, as 'srm' shows. The toString form of a type maps
		// back to that type, and an unknown setting gives BSS.
		assertEquals(SupportSystemType.SUPPORTSYSTEM_TYPE_SRM, SupportSystemType.checkSupportSystemType("srm"));
		assertEquals(SupportSystemType.SUPPORTSYSTEM_TYPE_INTRAMM,
				SupportSystemType.checkSupportSystemType(SupportSystemType.SUPPORTSYSTEM_TYPE_INTRAMM.toString()));
		assertEquals(SupportSystemType.SUPPORTSYSTEM_TYPE_BSS, SupportSystemType.checkSupportSystemType("unknown"));
	}

	@Test
	public void noSupportSystemIsLicensedWithoutTheManagersLicences() {
		for (SupportSystemType theType : SupportSystemType.values()) {
			// Both values of the flag give false for every type, because this test loads no
			// licences.
			assertFalse(SupportSystemType.checkSupportSystemLicense(theType, true));
			assertFalse(SupportSystemType.checkSupportSystemLicense(theType, false));
		}
	}
}
