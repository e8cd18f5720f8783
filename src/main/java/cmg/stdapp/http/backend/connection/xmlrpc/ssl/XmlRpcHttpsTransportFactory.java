package cmg.stdapp.http.backend.connection.xmlrpc.ssl;

import java.util.logging.Logger;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcTransport;
import org.apache.xmlrpc.client.XmlRpcTransportFactoryImpl;

/**
 * The purpose of this class is to provide a factory for XmlRpcTransport
 * instances.
 */
public class XmlRpcHttpsTransportFactory extends XmlRpcTransportFactoryImpl {
	/**
	 * One transport is built per factory, and every getTransport call hands out that same
	 * instance, so all requests from the client share it.
	 */
	private final XmlRpcHttpsTransport HTTP_TRANSPORT;
	
	/**
	 * Constructor
	 * 
	 * @param aClient
	 * @param logger
	 */
	public XmlRpcHttpsTransportFactory( XmlRpcClient aClient, Logger logger ) {
		super( aClient );
		HTTP_TRANSPORT = new XmlRpcHttpsTransport( aClient,logger );
	}

	/**
	 * Returns the transport instance created by this factory.
	 * 
	 * @return The shared transport instance.
	 */
	@Override
	public XmlRpcTransport getTransport() {
		return HTTP_TRANSPORT;
	}

}
