package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.profiles;

import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;

/**
 * The Java code of the Java Formatter. Whatever stands before its first "{" is replaced by the
 * activity's class header, so the code is one class body with public initialize() and
 * format(DataObject) methods and private others.
 */
public class JavaFormatterEditorProfile extends Profile {
	private static final long serialVersionUID = -3198046719655937710L;

	public JavaFormatterEditorProfile(BaseSystem esys) {
		super(esys);
	}

	public TextEditorProperty textEditorString = new TextEditorProperty(this,
			"public class JavaFormatterTempClass {\n\n\tpublic void initialize() {\n\t}\n\n"
					+ "\tpublic void format(DataObject data) throws Exception {\n\t}\n}\n");
}
