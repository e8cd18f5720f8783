/*
 * Static-only factory; each call returns a new GAPClientImpl for the given host and port, not yet
 * connected.
 */
package cmg.stdapp.gcap.client;

import java.util.logging.Logger;

public class GAPClientFactory {
    private GAPClientFactory() {
    }

    public static GAPClient createStandardClient(final String hostname,
            final int port, Logger logger) {
        return new GAPClientImpl(hostname, port, logger);
    }
}
