package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.server.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;

/**
 * Settings of the HTTP server: the port that its Tomcat connector listens on, whether the
 * request's headers are put into the map event, how the query string is decoded ("HTTP params",
 * "PlainText" or "XML"), HTTPS with its key store, the connector's keep-alive and thread limits
 * and its connection time out in seconds.
 */
public class HttpServerProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public HttpServerProfile(BaseSystem esys) {
		super(esys);
	}

	public Property tomcatPort = new Property(this, 8080, "", 1, 65535);

	public Property sendHttpHeader = new Property(this, false);

	public Property myprotocol = new ChoiceProperty(this, "HTTP params", new String[] {
		"HTTP params", "PlainText", "XML"
	});

	public Property https = new Property(this, false);

	public Property httpsKeystoreFile = new Property(this, "", false);

	public Property httpsKeystorePassword = new Property(this, "", false);

	public Property enableSSLProtocol = new Property(this, false);

	public Property connectorMaxKeepAliveRequests = new Property(this, 100, "", -1, 100000);

	public Property connectorMaxThreads = new Property(this, 200, "", 1, 10000);

	public Property connectionTimeout = new Property(this, 8, "seconds", 1, 3600);
}
