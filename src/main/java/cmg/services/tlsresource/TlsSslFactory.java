package cmg.services.tlsresource;

import cmg.runtime.engine.activity.ActivitySetupException;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * Singleton that hands TLS sockets to commons-httpclient. Sockets can be created only after
 * setupSSLSocketFactory has succeeded, since ssf is null until then.
 */
public class TlsSslFactory implements ProtocolSocketFactory {
    
    private Logger myLogger;
    private   static TlsSslFactory instance = null; // The Singleton
    private SSLSocketFactory ssf = null; 
    
    private TlsSslFactory(Logger aLogger) {
        myLogger = aLogger;
    }
    
    /** 
     * just encapsulates the build of the TrustManager[]
     * @param aTruststore path to the truststore file
     * @param aPassword the truststore password
     * @return the trust managers of the truststore
     */
    protected TrustManager[] getTrustManagers(String aTruststore, String aPassword) throws NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        // Uses the platform's default trust manager algorithm and reads the file as a JKS
        // keystore.
        String alg = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmFact = TrustManagerFactory.getInstance(alg);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(aTruststore); 
            KeyStore ks = KeyStore.getInstance("jks");
            // A wrong password makes load throw an IOException.
            ks.load(fis, aPassword.toCharArray());
            tmFact.init(ks);
        } finally {
            // Closed in finally so the file is released even when loading fails.
            if ( null != fis )
                fis.close();
        }       
        TrustManager[] tms = tmFact.getTrustManagers();         
        return tms;
    }
    
    /** Encapsulates the construction of of the SSLContext,
     *  It holds the KeySpecs for the Peers TrustStore,
     *  IT IS NOT MADE PARALLIZED - So this can cause problems if
     *  the methiod is called repeatedly. 
     * @param aTruststore path to the truststore file
     * @param aPassword the truststore password
     */
    private void setSSLSocketFactory(String aTruststore, String aPassword) throws NoSuchAlgorithmException,
    KeyManagementException, KeyStoreException, CertificateException, IOException {
        // Cleared first so that a failed rebuild leaves ssf null and isInitialized false, rather
        // than keeping the previous factory.
        ssf = null;
        TrustManager[] tms = getTrustManagers(aTruststore, aPassword);      
        // Setup the ssl factory 
        SSLContext context = SSLContext.getInstance("SSL");                 
        // No key managers, so no client certificate is presented. The null random source selects
        // the default SecureRandom.
        context.init(null, tms, null);                          
        ssf = context.getSocketFactory();
    }   

	/**
	 * The first caller's logger is kept, unless the instance was created without one by the
	 * no-argument getInstance.
	 */
	public static TlsSslFactory getInstance(Logger aLogger) {
		if (null == instance ) {
                    instance = new TlsSslFactory(aLogger);
                }
		if ( null == instance.myLogger ) {
                    instance.myLogger = aLogger;
                }
		return instance;
	}
	
	/**
	 * The argument is not used. Returns null until setup has succeeded.
	 */
	public SSLSocketFactory getSSLSocketFactory(Logger aLogger) {		
		return ssf;		
	}

	/**  Are there an instance ssf to return
	 * @return true if the socket factory has been set up
	 */
	public boolean isInitialized() {
		return null == ssf ? false : true;
	}
	
	/** Sets up the SSL Sockets
	 * @param aTrustStore The path to the truststore which is to be used for certification of the connection.
	 * @param aTSPassword Password for the trust store
	 * @throws ActivitySetupException if it fails to setup the SocketFactory
	 */
	public void setupSSLSocketFactory(String aTrustStore, String aTSPassword) throws ActivitySetupException {				
		
		// Check the arguments given		
		if (null == aTrustStore) {
			throw new NullPointerException("Can not use null Truststore!");
		}
		if (null == aTSPassword) {
			throw new NullPointerException("Can not use null Truststore password!");
		}		
		try {
                    setSSLSocketFactory(aTrustStore, aTSPassword);                
		} catch (KeyManagementException e) {
			myLogger.severe("Problem in the Truststore manager (" + aTrustStore + ").\n" + e.getLocalizedMessage());
			throw new ActivitySetupException(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
        	myLogger.severe("The requested cryptographic algorithm is not available in the environment (the used algorithm: SSL).\n" + e.getLocalizedMessage());
        	throw new ActivitySetupException(e.getMessage());
        } catch (KeyStoreException e) {
        	myLogger.severe("Problem in the Truststore (NOTE: a Truststore is in fact a Keystore).\n" + e.getLocalizedMessage());
        	throw new ActivitySetupException(e.getMessage());
		} catch (CertificateException e) {
			myLogger.severe("Problem with the certificates in the Truststore (" + aTrustStore + ").\n" + e.getLocalizedMessage());
			throw new ActivitySetupException(e.getMessage());
		} catch (IOException e) {
			String exceptionMessage = e.getLocalizedMessage();
			// Keystore wording from the library is changed to Truststore to match the rest of this
			// log text.
			exceptionMessage = exceptionMessage.replace("Keystore", "Truststore");
			myLogger.severe("Problem reading the Truststore file (" + aTrustStore + ").\n" + exceptionMessage);
			throw new ActivitySetupException(e.getMessage());
		} 
	}

        /** Gets the secure socket provider
        * Throws a null pointer if no logger has been set
        */
        public static TlsSslFactory getInstance() throws NullPointerException {

            // May create the instance without a logger. It then throws on every call until
            // getInstance(Logger) supplies one.
            if (null == instance ) {
                instance = new TlsSslFactory(null);
            }
            if ( null == instance.myLogger ) {
                throw new NullPointerException("No logger in TlsSslFactory.");
            }
            return instance;
        }

        /** Gets a SSL Socket from the SSL provider
         */
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            Socket theSocket = ssf.createSocket(host, port);
            // A 30000 ms read timeout means a stalled peer makes reads throw
            // SocketTimeoutException after 30 seconds instead of blocking.
            theSocket.setSoTimeout(30000);
            return theSocket;
        }	

	@Override
	public Socket createSocket(String address, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        Socket theSocket = ssf.createSocket(address, port, localAddress, localPort);
        theSocket.setSoTimeout(30000);
        return theSocket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort, HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		try {
			// The connect timeout from the connection parameters applies; 0 means no timeout.
			int connectTimeout = null == params ? 0 : params.getConnectionTimeout();
			Socket theSocket;
			if (0 == connectTimeout) {
				theSocket = ssf.createSocket(host, port, localHost, localPort);
			} else {
				theSocket = ssf.createSocket();
				theSocket.bind(new InetSocketAddress(localHost, localPort));
				try {
					theSocket.connect(new InetSocketAddress(host, port), connectTimeout);
				} catch (SocketTimeoutException e) {
					theSocket.close();
					throw new ConnectTimeoutException("The host did not accept the connection within timeout of " + connectTimeout + " ms", e);
				}
			}
			SSLParameters sslParams = ((SSLSocket) theSocket).getSSLParameters();
			sslParams.setEndpointIdentificationAlgorithm("HTTPS");
			((SSLSocket) theSocket).setSSLParameters(sslParams);
			theSocket.setSoTimeout(30000);
			return theSocket;
		} catch (NullPointerException e) {
			System.out.println("nullpointer" + e.getMessage());
			throw e;
		}
	}
	
}
