package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.wsfe;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the Parlay X web services: the port that Axis listens on in the embedded Tomcat,
 * how long a call waits for the workflow's answer (seconds), the Axis deployment and
 * undeployment descriptors of each protocol (one row a protocol: its name, "Parlay X",
 * "Parlay X 2" or another for the general SOAP plug-in, and the descriptor's path, where a leading
 * $ETC stands for the etc folder), HTTPS with its key store, and the connector's keep-alive and
 * thread limits and connection time out in seconds.
 */
public class WebServicesMainProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public WebServicesMainProfile(BaseSystem esys) {
		super(esys);
	}

	public Property axisPort = new Property(this, 8080, "", 1, 65535);

	public Property timeoutTime = new Property(this, 30, "seconds", 1, 3600);

	public Property deploymentFiles = new Property(this, 0, 2, new String[] { "Protocol", "Descriptor" }, new int[] { 30, 70 },
			new Validator[] {});

	public Property undeploymentFiles = new Property(this, 0, 2, new String[] { "Protocol", "Descriptor" }, new int[] { 30, 70 },
			new Validator[] {});

	public Property https = new Property(this, false);

	public Property enableSSLProtocol = new Property(this, false);

	public Property httpsKeystoreFile = new Property(this, "", false);

	public Property httpsKeystorePassword = new Property(this, "", false);

	public Property connectorMaxKeepAliveRequests = new Property(this, 100, "", -1, 100000);

	public Property connectorMaxThreads = new Property(this, 200, "", 1, 10000);

	public Property connectionTimeout = new Property(this, 8, "seconds", 1, 3600);
}
