package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.radius.profiles;

import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;

/**
 * The protocol definition of the RADIUS front end: an XML document
 * &lt;Protocol&gt; with the extended base attributes (&lt;AVP type= name= datatype=/&gt;), the
 * vendor specific attributes (&lt;VSA vendorId= type= name= datatype= mandatory=&gt;, grouped ones
 * holding VSAs) and the responses (&lt;Response name=&gt; naming the VSA and AVP types they send).
 * "<Protocol/>" for none.
 */
public class RadiusEditorProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public RadiusEditorProfile(BaseSystem esys) {
		super(esys);
	}

	public TextEditorProperty textEditorString = new TextEditorProperty(this, "<Protocol/>");
}
