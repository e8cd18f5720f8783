package com.ericsson.cm.common.priceparameter;

import cmg.services.Services;

import com.ericsson.cm.common.authorisation.license.LicenseKeyValue;
import com.ericsson.cm.common.priceparameter.data.PriceParameterCounterTypes;

/**
 * The support system that an activity charges for: the business support system (BSS), the
 * subscriber relationship manager (SRM) or the intra-mediation traffic between two mediation
 * servers (IntraMM). Its name is the value of the supportSystem setting of an activity.
 */
public enum SupportSystemType {
	SUPPORTSYSTEM_TYPE_BSS("BSS", PriceParameterCounterTypes.BSSCDR, PriceParameterCounterTypes.BSSTPS),
	SUPPORTSYSTEM_TYPE_SRM("SRM", PriceParameterCounterTypes.SRMCDR, PriceParameterCounterTypes.SRMTPS),
	SUPPORTSYSTEM_TYPE_INTRAMM("IntraMM", null, null);

	/** The validity code of a licence key that has a problem, which the key does not pass. */
	private static final int KEY_WITH_PROBLEM = 102;

	private final String myName;

	private final PriceParameterCounterTypes myDataRecordLicense;

	private final PriceParameterCounterTypes myTransactionLicense;

	private SupportSystemType(String aName, PriceParameterCounterTypes aDataRecordLicense,
			PriceParameterCounterTypes aTransactionLicense) {
		myName = aName;
		myDataRecordLicense = aDataRecordLicense;
		myTransactionLicense = aTransactionLicense;
	}

	/**
	 * Returns the support system of that name ("BSS", "SRM" or "IntraMM", in any case, or the
	 * constant's name). Any other value gives BSS, the default of the activities.
	 */
	public static SupportSystemType checkSupportSystemType(String aName) {
		for (SupportSystemType theType : values()) {
			if (theType.myName.equalsIgnoreCase(aName) || theType.name().equalsIgnoreCase(aName)) {
				return theType;
			}
		}
		return SUPPORTSYSTEM_TYPE_BSS;
	}

	/**
	 * Tells whether the licences that the manager handed out hold a valid key for the support
	 * system: its data record licence when the activity counts data records, else its transaction
	 * licence. The feature of the licence is the name of its pricing parameter counter, such as
	 * BSSCDR. Without licences, or for a support system that has no licence, the answer is false.
	 */
	public static boolean checkSupportSystemLicense(SupportSystemType aType, boolean isDataRecords) {
		PriceParameterCounterTypes theFeature = isDataRecords ? aType.myDataRecordLicense : aType.myTransactionLicense;
		if (theFeature == null) {
			return false;
		}
		try {
			LicenseKeyValue theKey = Services.getLicenceKeyValue(theFeature.name());
			return theKey != null && theKey.getValid() != KEY_WITH_PROBLEM;
		} catch (Exception e) {
			// no licences yet, or the licence storage cannot be read
			return false;
		}
	}

	@Override
	public String toString() {
		return myName;
	}
}
