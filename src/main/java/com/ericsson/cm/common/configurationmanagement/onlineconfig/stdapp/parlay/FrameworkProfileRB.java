/*
 * Supplies the display labels and help texts for the Parlay framework configuration profile as a
 * list resource bundle. Each field identifier has a .name key for its label and a .help key for
 * its description, and a single plain name key holds the profile title. ResourceBundle lookups
 * read these pairs through getContents.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.parlay;

import java.util.ListResourceBundle;

public class FrameworkProfileRB extends ListResourceBundle {

	public Object[][] getContents() {
		return contents;
	}

	/**
	 * Each row pairs a key with its text, and each configurable field here has both a .name and a
	 * .help row. A key absent from this bundle and its parents makes getObject throw
	 * MissingResourceException.
	 */
	static final Object[][] contents = {

			{ "name", "Framework" },

			{ "framework.name", "Use Parlay Framework" },
			{ "framework.help", "Specifies if this activity shall register in a Parlay framework" },

			{ "nameServiceByTCP.name", "NameService by TCP" },
			{ "nameServiceByTCP.help", "Specifies if the Parlay framework uses a TCP service to provide the NameService IOR string" },

			{ "serviceSupplierID.name", "Service Supplier ID" },
			{ "serviceSupplierID.help", "The service supplier identifier is used to identify the supplier to the Framework. It is "
					+ "assumed that the supplier identifier is registered as a trusted party in the Framework." },

			{ "authenticationTimeout.name", "Authentication Timeout" },
			{ "authenticationTimeout.help", "Specifies the maximum response time of the authentication request in seconds. This is "
					+ "a mandatory parameter with default value 10 seconds. Valid values 1 to 60 seconds." },

			{ "serviceName.name", "Service Name" },
			{ "serviceName.help", "Specifies the name of this service in the Framework" },

			{ "serviceVersion.name", "Service Version" },
			{ "serviceVersion.help", "Specifies the version of this service" },

			{ "serviceInstanceDescription.name", "Service Description" },
			{ "serviceInstanceDescription.help", "A textual description of this service" },

			{ "productName.name", "Product Name" },
			{ "productName.help", "The name of the product that provides the service" },

			{ "productVersion.name", "Product Version" },
			{ "productVersion.help", "The version of the product" },

			{ "supportedOperations.name", "Supported Operations" },
			{ "supportedOperations.help", "The selected operations will be made available to the Framework" }

	};
}
