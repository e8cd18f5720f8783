package cmg.stdapp.webservices.backend.external;

import cmg.stdapp.javaformatter.DataObject;

import java.util.logging.Logger;

/**
 * The client class of a web services back end, com.ericsson.webapps.WebServiceClient, extends
 * this: it is compiled from the back end's tree profile, connects to the web service in
 * clientInit() (called again until it succeeds) and makes one call of it from the map event's
 * parameters in remoteCall(), returning the data object that holds the answer.
 */
public abstract class AbstractWebServiceClient {

	protected Logger myLogger;

	public void setLogger(Logger aLogger) {
		myLogger = aLogger;
	}

	public abstract void clientInit() throws Exception;

	public abstract DataObject remoteCall(DataObject aDataObject) throws Exception;
}
