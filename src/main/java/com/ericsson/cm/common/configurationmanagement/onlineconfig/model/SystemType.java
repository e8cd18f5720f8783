package com.ericsson.cm.common.configurationmanagement.onlineconfig.model;

import com.ericsson.cm.common.authorisation.license.LicenseKeyValue;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.FrontEndConnectionRule;

import java.io.Serializable;

/**
 * A kind of system that a configuration may hold, as the model names it: the activity class that
 * runs it and the profile classes that it is set up with, the first of them its main profile.
 */
public class SystemType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String myName;

	private final int myCategory;

	private final Class<?>[] myProfiles;

	private final FrontEndConnectionRule mySettings;

	private final String myActivity;

	private final String[] myInterfaces;

	private final LicenseKeyValue myLicenseKeyValue;

	private final String myDisplayType;

	/**
	 * @param aName the name that configurations give the type by
	 * @param aCategory the group that the type is shown in
	 * @param theProfiles the profile classes of a system of the type
	 * @param aSettings the link rule of a front end, null for a type that may be linked from others
	 * @param anActivity the activity class
	 * @param theInterfaces the names of the interfaces that the type offers
	 * @param aLicenseKeyValue the licence feature that a system of the type needs to run
	 * @param aDisplayType the name that it is shown by
	 */
	public SystemType(String aName, int aCategory, Class<?>[] theProfiles, FrontEndConnectionRule aSettings, String anActivity,
			String[] theInterfaces, LicenseKeyValue aLicenseKeyValue, String aDisplayType) {
		myName = aName;
		myCategory = aCategory;
		myProfiles = theProfiles;
		mySettings = aSettings;
		myActivity = anActivity;
		myInterfaces = theInterfaces;
		myLicenseKeyValue = aLicenseKeyValue;
		myDisplayType = aDisplayType;
	}

	public String getName() {
		return myName;
	}

	public int getCategory() {
		return myCategory;
	}

	public Class<?>[] getProfiles() {
		return myProfiles.clone();
	}

	public FrontEndConnectionRule getSettings() {
		return mySettings;
	}

	public String getActivity() {
		return myActivity;
	}

	public String[] getInterfaces() {
		return myInterfaces;
	}

	public LicenseKeyValue getLicenseKeyValue() {
		return myLicenseKeyValue;
	}

	public String getDisplayType() {
		return myDisplayType;
	}

	@Override
	public boolean equals(Object anObject) {
		return anObject instanceof SystemType && myName.equals(((SystemType) anObject).myName)
				&& String.valueOf(myActivity).equals(String.valueOf(((SystemType) anObject).myActivity));
	}

	@Override
	public int hashCode() {
		return myName.hashCode();
	}

	@Override
	public String toString() {
		return myName;
	}
}
