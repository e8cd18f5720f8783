package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles;

import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;

/**
 * The ASN.1 files that BER records are encoded by, as an XML tree of directories and files (see
 * TreeUtil); one file is assigned, naming the module and the structure of the record.
 */
public class ASN1Profile extends Profile {

	private static final long serialVersionUID = 1L;

	public ASN1Profile(BaseSystem esys) {
		super(esys);
	}

	public TextEditorProperty tree = new TextEditorProperty(this, "");

	/** Cleared by an activity that encodes nothing, such as a disabled GTP' back end */
	private boolean validationRequired = true;

	public void setValidationRequired(boolean aRequired) {
		validationRequired = aRequired;
	}

	@Override
	public void check() throws SetPropertyValueException {
		if (validationRequired) {
			super.check();
		}
	}
}
