package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.frontend.profile;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * Settings of the web services front end: the port that its Tomcat connector listens on, the
 * context that the web service is deployed under, the application's name (that of its war file
 * and of the web service), the connector's keep-alive and thread limits and connection time out
 * in seconds, and HTTPS with its key store.
 */
public class WebServicesFEGeneralProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public WebServicesFEGeneralProfile(BaseSystem esys) {
		super(esys);
	}

	public Property listenPort = new Property(this, 8080, "", 1, 65535);

	public Property deployContext = new Property(this, "/webservice", true);

	public Property applicationName = new Property(this, "webservice", true);

	public Property connectorMaxKeepAliveRequests = new Property(this, 100, "", -1, 100000);

	public Property connectorMaxThreads = new Property(this, 200, "", 1, 10000);

	public Property connectionTimeout = new Property(this, 8, "seconds", 1, 3600);

	public Property https = new Property(this, false);

	public Property enableSSLProtocol = new Property(this, false);

	public Property httpsKeystoreFile = new Property(this, "", false);

	public Property httpsKeystorePassword = new Property(this, "", false);
}
