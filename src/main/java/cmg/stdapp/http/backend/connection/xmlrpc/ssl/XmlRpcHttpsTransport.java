package cmg.stdapp.http.backend.connection.xmlrpc.ssl;

import cmg.services.tlsresource.TlsSslFactory;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;

/**
 * The purpose of the class is to provide a way for xml-rpc client to work over
 * TLS/SSL. The class extends {@link XmlRpcSunHttpTransport} which means that
 * the Sun JVM implementation will be used for the HTTP communication.
 */

public class XmlRpcHttpsTransport extends XmlRpcSunHttpTransport {

	private static Logger myLogger;

	/**
	 * Constructor
	 * 
	 * @param aClient
	 * @param Logger
	 *            the Logger in use.
	 */
	public XmlRpcHttpsTransport( XmlRpcClient aClient, Logger Logger ) {
		super( aClient );
		myLogger = Logger;
	}

	/**
	 * Creates a new connection to the server. The implementation of this calls
	 * the super class and if the connection returned is an instance of the
	 * HttpsURLConnection it sets the TLS SSL properties for this connection by
	 * calling <code>setSSLSocketFactory( )</code>. Plain HTTP connections are
	 * returned unchanged, so this can be used for both HTTP and HTTPS -
	 * depending on what the URL to the server is configured for.
	 * 
	 * @see XmlRpcSunHttpTransport#newURLConnection(java.net.URL)
	 * @param purl
	 *            the <code>java.net.URL</code> that the URLConnection is
	 *            created for.
	 * @return a <code>java.net.URLConnection</code> instance that is targeted
	 *         for the <code>purl</code> specified.
	 * @throws IOException
	 *             see javadoc from super.
	 */
	@Override
	protected URLConnection newURLConnection( URL purl ) throws IOException {
		// The super class opens the connection; only its socket factory is replaced here.
		URLConnection urlConnection = super.newURLConnection( purl );

		// Plain HTTP URLs give a connection that is not HTTPS, and it is returned exactly as
		// built.
		if ( urlConnection instanceof HttpsURLConnection ) {
			HttpsURLConnection https = ( HttpsURLConnection )urlConnection;
			// This must be set before the connection connects, since the socket is created then.
			// Every HTTPS request through this transport uses the factory from TlsSslFactory.
			https.setSSLSocketFactory( TlsSslFactory.getInstance().getSSLSocketFactory( myLogger ) );
		}

		return urlConnection;

	}
}
