package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles;

import java.util.ListResourceBundle;

/**
 * Names the setting of HttpBackendEditorProfile; the HTTP back end's messages name it by the
 * first entry's text.
 */
public class HttpBackendEditorProfileRB extends ListResourceBundle {

	@Override
	public Object[][] getContents() {
		return contents;
	}

	public static final Object[][] contents = {
		{ "textEditorString", "XML-RPC Protocol Definition" }
	};
}
