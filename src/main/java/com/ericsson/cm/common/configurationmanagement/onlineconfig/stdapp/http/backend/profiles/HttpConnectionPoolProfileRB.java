package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles;

import java.util.ListResourceBundle;

/**
 * Names the settings of HttpConnectionPoolProfile, and the columns of its connection table in
 * their order.
 */
public class HttpConnectionPoolProfileRB extends ListResourceBundle {

	/**
	 * The columns of a row of the connection table; a row holds one value a column, in this
	 * order.
	 */
	public enum HttpColumnNames {
		Identifier("Identifier"), DestinationHost("Destination Host"), ServiceLocation("Service Location"), Port("Port"),
		HTTPS("HTTPS"), Format("Format"), NumberOfConnections("Number Of Connections"), ConnectionTimeout("Connection Timeout"),
		ResponseTimeout("Response Timeout"), SpecifyStringTag("Specify String Tag");

		private final String myText;

		private HttpColumnNames(String aText) {
			myText = aText;
		}

		public String getText() {
			return myText;
		}
	}

	@Override
	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
		{ "truststore", "Truststore" }, { "password", "Truststore Password" }, { "myConnectionProperty", "Connections" }
	};
}
