/*
 * Declares the settings for registering in a Parlay framework as public Property fields of a
 * Profile: one switch, framework, and nine settings that depend on it. Each property is built with
 * this profile as its owner. The annotations tie each dependent to the switch. FrameworkProfileRB
 * supplies the display texts by field name.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.parlay;

import cmg.protocols.parlay.FrameworkConstants;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.annotations.DependeeInfo;
import com.ericsson.cm.common.annotations.DependentInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Configuration profile for registering this activity in a Parlay framework. Field names match the
 * key prefixes in FrameworkProfileRB, so renaming a field needs the same change to its ".name" and
 * ".help" keys.
 */
public class FrameworkProfile extends Profile {

	/**
	 * A fixed serialVersionUID keeps the serialized form of the profile readable after fields
	 * change.
	 */
	private static final long serialVersionUID = -8347541410039449851L;

	public FrameworkProfile(BaseSystem esys) {
		// Java runs the field initializers below only after this call returns, so each Property
		// receives a profile whose base is already built.
		super(esys);
	}

	@DependeeInfo
	public Property framework = new Property(this, false);

	/**
	 * Every property below names framework as its dependee, matched on the value "true".
	 */
	@DependentInfo(dependee = "framework", enableOnMatch = true, values = "true")
	public Property nameServiceByTCP = new Property(this, true);

	@DependentInfo(dependee = "framework", enableOnMatch = true, values = "true")
	public Property serviceSupplierID = new Property(this, "Service Supplier ID", true, new Validator[] {});

	/**
	 * Going by the FrameworkProfileRB help text, these arguments are a default of 10 seconds with
	 * a range of 1 to 60.
	 */
	@DependentInfo(dependee = "framework", enableOnMatch = true, values = "true")
	public Property authenticationTimeout = new Property(this, Integer.valueOf(10), "seconds", Integer.valueOf(1), Integer.valueOf(60), new Validator[] {});

	/**
	 * The name comes from Version's module name, while productName reads the MODULE_NAME system
	 * property, so the two values can differ.
	 */
	@DependentInfo(dependee = "framework", enableOnMatch = true, values = "true")
	public Property serviceName = new Property(this, Version.getInstance().getModuleName(), true, new Validator[] {});

	@DependentInfo(dependee = "framework", enableOnMatch = true, values = "true")
	public Property serviceVersion = new Property(this, "P_PARLAY_4_2", true, new Validator[] {});

	/**
	 * If MODULE_NAME is unset, System.getProperty returns null and the string concatenation starts
	 * the text with "null".
	 */
	@DependentInfo(dependee = "framework", enableOnMatch = true, values = "true")
	public Property serviceInstanceDescription = new Property(this, System.getProperty("MODULE_NAME")
			+ " handles Parlay charging requests to a Charging Control Node", true, new Validator[] {});

	@DependentInfo(dependee = "framework", enableOnMatch = true, values = "true")
	public Property productName = new Property(this, System.getProperty("MODULE_NAME"), true, new Validator[] {});

	@DependentInfo(dependee = "framework", enableOnMatch = true, values = "true")
	public Property productVersion = new Property(this, "4.1", true, new Validator[] {});

	/**
	 * The same interface list is fetched twice and passed as both list arguments of the
	 * ChoiceProperty.
	 */
	@DependentInfo(dependee = "framework", enableOnMatch = true, values = "true")
	public ChoiceProperty supportedOperations = new ChoiceProperty(this, FrameworkConstants.getSupportedInterfaces(),
			FrameworkConstants.getSupportedInterfaces(), true, new Validator[] {});

}
