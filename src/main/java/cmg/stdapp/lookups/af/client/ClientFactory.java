package cmg.stdapp.lookups.af.client;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.client.Transport;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Factory for DNS clients communicating to the account finder server.
 * 
 * 
 */
public abstract class ClientFactory {
	
	/**
	 * Gets a new AFClient 
	 * 
	 * @param theTransport the type of transport protocol.
	 * @param theUri of the primary server.
	 * @param theSecondary uri of the secondary server.
	 * @param theTimeout timeout value for communications.
	 * @param theRetries number of retries for transmissions.
	 * @param theLogger to use.
	 * @return a new AFClient for the specified transportation protocol.
	 * @throws IOException  on communication error
	 */
	public abstract AFClient getAFClient(Transport theTransport, String theUri, String theSecondary, int theTimeout,
			int theRetries, Logger theLogger) throws IOException;

}
