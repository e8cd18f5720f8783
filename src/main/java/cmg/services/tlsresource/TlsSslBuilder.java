package cmg.services.tlsresource;

import cmg.runtime.engine.activity.ActivitySetupException;

import java.util.logging.Logger;

/**
 * This is a class to hold the Truststore for future usage, i.e.
 * to be made available for instance to other TLS related objects.
 * This class is made as a Singleton. 
 */
public class TlsSslBuilder {
    
    private static TlsSslBuilder instance;
    private String theTrustStore = null; // The Truststore
    private String theTSPassword = null; // The Truststore password
    private boolean theSettingsUpdated = false; // Flag for new TrustStore password combination.
    private Logger myLogger;

    private TlsSslBuilder(Logger aLogger) {
        myLogger = aLogger;
    }
    
    /**
     * Must be initialized with a logger
     * @param aLogger The logger for this class to use.
     * @return The instance of the TlsSslBuilder
     */
    public static TlsSslBuilder getInstance(Logger aLogger) {
    	
        // The logger of the first call is kept; loggers passed to later calls are ignored.
        if (null == instance) {
            instance = new TlsSslBuilder(aLogger);
        }
        return instance;
    }
    
    // ***********************************************************************/
    // PUBLIC METHODS
    /**************************************************************************/

    /**
     * Sets the Truststore parameters
     * @param aTruststore The Truststore (with path!)
     * @param aTSPassword The Truststore password
     */ 
    public void setTlsSslSettings (String aTruststore, String aTSPassword) {
        // Nulls become empty strings so the comparisons below work and activate never passes null
        // to setupSSLSocketFactory.
        if (null == aTruststore)
            aTruststore="";
        if (null == aTSPassword)
            aTSPassword="";
        // The first call always marks the settings as updated, even with empty values. Later calls
        // do so only when the truststore or password changed, so identical settings do not rebuild
        // the socket factory.
        if (null == theTrustStore ||
                !aTruststore.equals(theTrustStore) ||
                !aTSPassword.equals(theTSPassword)) {
            theTrustStore = aTruststore;
            theTSPassword = aTSPassword;
            theSettingsUpdated = true;
        }
    } // setTlsSslSettings
    
    
    /**
     * Sets up the TlsSslFactory with the Truststore if the settings
     * have changed since the last activation.
     * @throws ActivitySetupException Should the TLS library fail to initalize.
     */
    public void activate() throws ActivitySetupException {
        
        // The flag is cleared only after setup returns normally. If setup throws, the next
        // activate retries with the same settings.
        if (theSettingsUpdated) {
            // Parameters has been changed - update all dependent objects.
            TlsSslFactory.getInstance(myLogger).setupSSLSocketFactory(theTrustStore, theTSPassword);
            theSettingsUpdated = false; // update is now dealt with.
        }
    } // activate
} // TlsSslBuilder
