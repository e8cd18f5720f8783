package cmg.stdapp.http.backend.connection.xmlrpc;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.http.backend.connection.Connection;
import cmg.stdapp.http.backend.connection.Executor;
import cmg.stdapp.http.backend.connection.http.HttpReturnParams;

import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Sends XML-RPC calls through a client built once in init(); the one-argument constructor leaves
 * that client unset.
 */
public class XmlRpcConnection extends Connection {

	private org.apache.xmlrpc.client.XmlRpcClient myClient;
		
	public XmlRpcConnection(Logger aLogger) throws UnknownHostException, ActivitySetupException {
		super(aLogger);
	}

	public XmlRpcConnection(Logger aLogger, String anURL, String aServiceLocation, String aHostName, int aResponseTimeout, boolean aInludeStringTag) throws UnknownHostException, ActivitySetupException {
		super(aLogger, anURL, aServiceLocation, aHostName, aResponseTimeout, aInludeStringTag);
		// Builds the client before any call, so call() is only usable on instances created through
		// this constructor.
		init();
	}

	/**
	 * This method takes the prepared executor and perform the rpc call.
	 * 
	 * @return HttpReturnParams
	 */
	@Override
	public HttpReturnParams call(Executor anExecutor)
	{
		HttpReturnParams retParams = new HttpReturnParams();
		boolean success = true;
		// Any other executor type is not sent, and the result still reports success.
		if (anExecutor instanceof XmlRpcExecutor) 
		{
			XmlRpcExecutor theExecutor =  (XmlRpcExecutor)anExecutor;
			XmlRpcCallback callback = theExecutor.getCallback();
			
			// Additional extra parameters, like content-type etc.
			// If not present, set the default values.
			Map<String,String> theExtraParameters;
			try {
				// A bad HttpExtraParam ends the call here with failure, before a request is built
				// and without notifying the callback.
				theExtraParameters = createExtraParameters(theExecutor.prepareParametersFromMapEvent());
			} catch (ProtocolException e) {
				myLogger.log(Level.FINE, "Failed to get or parse the HttpExtraParam from MapEvent.", e);
				retParams.setSuccess(false);
				return retParams;
			}
					
			// prepare parameters to XML. Create request object for XML-RPC.
			Map<String, List<String>> headers = theExecutor.getHeader();
			XmlRpcClientConfigImpl theConfig = ((XmlRpcClientConfigImpl)myClient.getConfig()).cloneMe();
			XmlRpcRequest request = new HttpXmlRpcRequest(theConfig, theExecutor.getMethod(), theExecutor.getRequestValues(), theExecutor.getTransactionId(), headers, theExtraParameters);
					
			// check if user set event parameter HttpServLoc has been set.
			Object userSetServLoc = theExecutor.getMapEvent().getParameter("HttpServLoc");

					// if it has been set create new url
					if(userSetServLoc!= null) {
						String userSetServLocString = userSetServLoc.toString();
			    		
			    		URL url;
						try {
							url = createURL(getMyURIString(), userSetServLocString);
							theConfig.setServerURL(url);
						} catch (CreateURLException e) {
							callback.handleError(request, e);
							retParams.setSuccess(false);
							return retParams;
						}	    			
			    	}
					
			try 
			{
				// Only XmlRpcException counts as failure; the callback gets either the result or
				// the error.
				Object result = myClient.execute(request);
				callback.handleResult(request, result);	// Send result to backend service.
			} catch (XmlRpcException e) 
			{
				callback.handleError(request, e);
				success = false;
			}
		}
		retParams.setSuccess(success);
		return retParams;
	}

	private void init() throws ActivitySetupException
	{
		URL theURL;
		String theTempUriString = getMyURIString();
		String theServiceLocation = getMyDefaultServiceLocation();

		if(myLogger.isLoggable(Level.FINER)) {
			StringBuilder builder = new StringBuilder("XMLRPCConnection:: init:: ");
			builder.append("");
			myLogger.finer(builder.toString());
		}

		try 
		{
			theURL = createURL(theTempUriString, theServiceLocation);
		} catch (CreateURLException e) {
			throw new ActivitySetupException(e.getMessage());
		}
		
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setServerURL(theURL);
		// The response timeout is in seconds and the client wants milliseconds, e.g. 30 gives
		// 30000; the same value is used for connecting.
		config.setReplyTimeout(getMyResponseTimeout()*1000);
		config.setConnectionTimeout(getMyResponseTimeout()*1000);
		config.setEncoding("UTF-8");
		
		/*
		 * Enable/disable XML-RPC extensions. The default is false, which is fully compatible
		 * with various vendors.
		 * Note, if the extensions are disabled, you cannot send java.util.Calendar objects as parameters.
		 * If you want this to work, you would have to set this value to true.
		 */
		config.setEnabledForExtensions(false); 
		config.setUserAgent("Apache XML RPC 3.0 (Extended Jakarta Commons httpclient Transport)");
		myClient = new XmlRpcClient();
		myClient.setConfig(config);
		// The type factory is given the string-tag flag from the constructor.
		myClient.setTypeFactory(new ExtendedTypeFactory(myClient, getUseStringTag()));
		ExtendedXmlRpcCommonsTransportFactory commonsFactory = new ExtendedXmlRpcCommonsTransportFactory(myClient);
		// The transport reuses the HTTP client inherited from Connection rather than creating its
		// own.
		commonsFactory.setHttpClient(this.myHttpClient);
		myClient.setTransportFactory(commonsFactory);
	}
	
	private static final class CreateURLException extends Exception {

		private static final long serialVersionUID = 5286887947267001550L;

		public CreateURLException(String message)
		{
			super(message);
		}
	}
	
	/**
	 * A malformed result is turned into CreateURLException carrying the full joined string.
	 */
	private URL createURL(String theTempUriString, String theServiceLocation) throws CreateURLException {
		URL theURL = null;
		
		String concatedUriAndLoc = theTempUriString + theServiceLocation;
		try 
		{
			theURL = new URL(concatedUriAndLoc);
			return theURL;
		} catch (MalformedURLException e) 
		{
			StringBuilder builder = new StringBuilder("URL is malformed: ");
    		builder.append(concatedUriAndLoc);
    			
    		String message = builder.toString();
    			
    		if (myLogger.isLoggable(Level.SEVERE)) 
    		{
    			myLogger.severe(message);
    		}
    			
    		throw new CreateURLException(message);
		}
	}
	
	/**
	 * Shuts down the connection manager.
	 */
	@Override
	public void close() 
	{
		/* The connection manager may not have been created. */
	    try {
	    	myConnectionManager.shutdown();
		} catch (java.lang.NullPointerException e){} 
	}

	/**
	 * Always reports the connection as available.
	 * 
	 * @return true
	 */
	@Override
	public boolean testConnection() {
		return true;
	}
}
