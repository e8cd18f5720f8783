package cmg.stdapp.lookups.af.fsc;

import cmg.stdapp.lookups.af.client.AFClient;
import cmg.stdapp.lookups.af.client.ClientFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.client.Transport;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Factory for DNS clients communicating to the FSC account finder server.
 * 
 * 
 */
public class FSCClientFactory extends ClientFactory {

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
    @Override
    public AFClient getAFClient(Transport theTransport, String theUri, String theSecondary, int theTimeout,
            int theRetries, Logger theLogger) throws IOException {
        // An empty secondary URI counts as none, so the client gets no secondary server and can
        // never fail over.
        if (theSecondary != null && "".equals(theSecondary)) {
            theSecondary = null;
        }
        switch (theTransport) {
        case TCP:
            return new TCP_AFClient(theUri, theSecondary, theTimeout, theRetries, theLogger);
        case UDP:
            return new UDP_AFClient(theUri, theSecondary, theTimeout, theRetries, theLogger);
        // Any other transport yields null, which callers must check before use.
        default:
            return null;
        }
    }
}
