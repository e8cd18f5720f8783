/*
 * TCP client for a primary and an optional secondary account finder server, each a TCPClient on
 * port 53 with the given timeout. Its probes treat a server as alive when a connection can be
 * opened and closed. On success, the primary probe calls failedBack and the secondary probe calls
 * failedBackSecondary.
 */
package cmg.stdapp.lookups.af.fsc;

import com.ericsson.fsc.jdns.client.Client;
import com.ericsson.fsc.jdns.client.TCPClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.logging.Logger;

public class TCP_AFClient extends FSC_AFClient {
    private Client thePrimaryClient;
    private Client theSecondaryClient;

    public TCP_AFClient(String theUri, String theSecondary, int theTimeout, int theRetries, Logger theLogger) {
        super(theLogger);
        thePrimaryClient = new TCPClient(new InetSocketAddress(theUri, 53), theTimeout);
        // A null secondary leaves failover impossible; FSCClientFactory passes null for an empty
        // name.
        if (theSecondary != null) {
            theSecondaryClient = new TCPClient(new InetSocketAddress(theSecondary, 53), theTimeout);
        }
        // Overrides the default of 1 used by the channel open loops and the send loop.
        retries = theRetries;
    }

    @Override
    public Client getPrimaryClient() {
        return thePrimaryClient;
    }

    @Override
    public Client getSecondaryClient() {
        return theSecondaryClient;
    }

    @Override
    public void setPrimaryClient(Client theClient) {
        thePrimaryClient = theClient;
    }

    @Override
    public void setSecondaryClient(Client theClient) {
        theSecondaryClient = theClient;
    }

    /**
     * With both clients null afterwards, a later send finds no client and fails with an
     * IOException.
     */
    @Override
    public void cleanup() throws IOException {
        super.cleanup();
        thePrimaryClient = null;
        theSecondaryClient = null;
    }

    private abstract class LiveCheckerResponding extends LiveChecker {
        protected LiveCheckerResponding(Client aClient) {
            super(aClient);
        }

        @Override
        public boolean isResponding() throws IOException {
            // A null client never counts as responding, so its probe keeps running until
            // cancelled.
            if (client == null) {
                return false;
            }
            // An IOException from open or close leaves the probe running for the next period.
            client.open().close();
            return true;
        }

    }

    private class LiveCheckerSecondary extends LiveCheckerResponding {
        protected LiveCheckerSecondary(Client theClient) {
            super(theClient);
        }

        @Override
        protected void setClient(Client theClient) {
            setSecondaryClient(theClient);
        }

        @Override
        protected void clearAlarm() {
            failedBackSecondary();
        }

    }

    private class LiveCheckerPrimary extends LiveCheckerResponding {
        protected LiveCheckerPrimary(Client theClient) {
            super(theClient);
        }

        @Override
        protected void setClient(Client theClient) {
            setPrimaryClient(theClient);
        }

        @Override
        protected void clearAlarm() {
            failedBack();
        }

    }

    @Override
    protected LiveChecker getSecondaryChecker(Client aClient) {
        return new LiveCheckerSecondary(aClient);
    }

    @Override
    protected LiveChecker getPrimaryChecker(Client aClient) {
        return new LiveCheckerPrimary(aClient);
    }
}
