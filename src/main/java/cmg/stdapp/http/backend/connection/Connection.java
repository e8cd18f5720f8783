/*
 * Holds the HTTP setup shared by backend connections: the full constructor builds a Commons
 * HttpClient on a single-connection manager, applies timeouts, and points it at the host and
 * scheme parsed from the URL. Subclasses implement call, close and testConnection, which run an
 * Executor's transaction over that client. ConnectionEnum links each backend kind's display name
 * to its Executor and Connection classes so both can be chosen by name. Helpers parse
 * semicolon-separated extra header parameters, build failure callback parameters and probe the
 * connection by opening it.
 */
package cmg.stdapp.http.backend.connection;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.tlsresource.TlsSslFactory;
import cmg.stdapp.http.backend.connection.http.HttpExecutor;
import cmg.stdapp.http.backend.connection.http.HttpReturnParams;
import cmg.stdapp.http.backend.connection.xmlrpc.XmlRpcConnection;
import cmg.stdapp.http.backend.connection.xmlrpc.XmlRpcExecutor;

import com.ericsson.cm.common.Services;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.protocol.Protocol;

public abstract class Connection
{

	protected Logger myLogger;
	protected HttpClient myHttpClient;
	protected SimpleHttpConnectionManager myConnectionManager;

	private String myURIString;
	private String myDefaultServiceLocation;
	private String myHost;
	private int myResponseTimeout;	
	
	private boolean useStringTag;

	public String getMyDefaultServiceLocation() {
		return myDefaultServiceLocation;
	}
	
	/**
	 * Sets only the logger; the client, connection manager and URL stay null, so
	 * checkConnectionStatus and the getters need the full constructor.
	 */
	public Connection(Logger aLogger)  throws UnknownHostException, ActivitySetupException
	{
		myLogger = aLogger;
	}

	public Connection(Logger aLogger,
						  String anURL,
						  String aServiceLocation,
						  String aHostName,
						  int aResponseTimeout,
						  boolean aIncludeStringTag)
                   throws UnknownHostException, ActivitySetupException
	{
	  this(aLogger);
	  boolean isPCLicenseAvailable = Services.isLicensedItem("CXC4010510/1");
		myURIString = anURL;
		myDefaultServiceLocation = aServiceLocation;
		myHost = aHostName;
		myResponseTimeout = aResponseTimeout;
		
		useStringTag = aIncludeStringTag;

		// Stale checking makes the manager test a reused connection before sending on it, and TCP
		// no-delay sends small requests without waiting to batch them.
		myConnectionManager = new SimpleHttpConnectionManager();
		myConnectionManager.getParams().setStaleCheckingEnabled(true);
		myConnectionManager.getParams().setTcpNoDelay(true);
		myHttpClient = new HttpClient(myConnectionManager);

    HttpClientParams clientSettings = new HttpClientParams();
	// With the licensed item the timeout goes to HttpClient unchanged, as milliseconds; without it
	// the value is multiplied by 1000, so 5 becomes 5000 ms. The same figure is used as both the
	// socket read timeout and the connect timeout.
	if (isPCLicenseAvailable){
    clientSettings.setSoTimeout(aResponseTimeout);
    myConnectionManager.getParams().setConnectionTimeout(aResponseTimeout);
	} else {
		clientSettings.setSoTimeout(aResponseTimeout*1000);
	     myConnectionManager.getParams().setConnectionTimeout(aResponseTimeout*1000);
	}
    myHttpClient.setParams(clientSettings);

		URI uri;
		try
		{
			uri = new URI(myURIString);
		}
		catch (URISyntaxException e)
		{
			throw new ActivitySetupException("Invalid url when creating connection: " + myURIString);
		}

		// A URL without an authority, such as a bare path, yields a null host and fails setup;
		// getPort returns -1 when the URL names no port.
		String host = uri.getHost();
		if (null == host)
		{
			throw new ActivitySetupException("Invalid url when creating connection: Unable to subtract host from url:" + myURIString);
		}

		int port = uri.getPort();
		// The https test is case-sensitive and matches the text anywhere in the URL.
		// Protocol.registerProtocol registers the TLS socket factory under "https" for the whole
		// JVM, with default port 443.
		if (myURIString.indexOf("https://") > -1)
		{
			Protocol myHttps = new Protocol("https", TlsSslFactory.getInstance(), 443);
			Protocol.registerProtocol("https", myHttps);
			myHttpClient.getHostConfiguration().setHost(host, port, myHttps);
		}
		else
		{
			myHttpClient.getHostConfiguration().setHost(host, port, "http");
		}
	}

   public abstract HttpReturnParams call(Executor anExecutor);
   public abstract void close();
   
   public abstract boolean testConnection();

	public enum ConnectionEnum
	{
		HTTPBase("Base HTTP", HttpExecutor.class, cmg.stdapp.http.backend.connection.http.HttpConnection.class),
		XMLRPC("XML-RPC", XmlRpcExecutor.class, XmlRpcConnection.class);

		private String myName;
		private Class<Executor> myExecutorClass;
		private Class<Connection> myConnectionClass;

		private static final Map<String,ConnectionEnum> lookup = new HashMap<String,ConnectionEnum>();

		/**
		 * The lookup map is keyed by display name, such as "XML-RPC", not by constant name.
		 */
		static
		{
			for(ConnectionEnum theConnectionEnum : EnumSet.allOf(ConnectionEnum.class))
				lookup.put(theConnectionEnum.getName(), theConnectionEnum);
		}

		private ConnectionEnum(String aName, Class aExecutorClass, Class aConnectionClass)
		{
			myName = aName;
			myExecutorClass = aExecutorClass;
			myConnectionClass = aConnectionClass;
		}

		public String getName()
		{
			return myName;
		}

		@Override
		public String toString()
		{
			return myName;
		}

		public Class<Executor> getExecutorClass()
		{
			return myExecutorClass;
		}

		public Class<Connection> getConnectionClass()
		{
			return myConnectionClass;
		}

		/**
		 * Indexing by ordinal keeps the array in declaration order: {"Base HTTP", "XML-RPC"}.
		 */
		public static String[] getNames()
		{
		   String[] theNames = new String[ConnectionEnum.values().length];
		   for (ConnectionEnum theEnum : ConnectionEnum.values())
		   {
			   theNames[theEnum.ordinal()] = theEnum.myName;
		   }
		   return theNames;
		}

		/**
		 * Returns the constant for a display name, or null when the name is unknown.
		 */
		public static ConnectionEnum lookup(String aString)
		{
			try
			{
				return lookup.get(aString);
			}
			catch (NullPointerException aNullPointerException)
			{
				throw new NullPointerException(aString + " is not a valid ConnectionEnum name.");
			}
		}

	}

	public enum UseHTTPSEnum {HTTP, HTTPS}
	
	public String getMyURIString() {
		return myURIString;
	}
	
	public String getHost() {
		return myHost;
	}	
	
	public int getMyResponseTimeout() {
		return myResponseTimeout;
	}
	
	/**
	 * Builds the parameters for a failure callback: the result code as text and the message, with
	 * "No result message" put in place of null.
	 */
	public Map<String,String> failedCallbackParameter(String  aMessage, int aResultCode)
	{
		Map<String,String> theParameters = new HashMap<String, String>();
		theParameters.put("HttpResultCode", Integer.toString(aResultCode));
		theParameters.put("HttpResultMessage", (aMessage != null? aMessage:"No result message"));        				
		return theParameters; 
	}
	
    
	/**
	 * Parses HttpExtraParam as alternating key;value pairs. For "a;1;b;2" it takes key a and
	 * leaves "1;b;2", takes value 1 and leaves "b;2", then takes key b and value 2 with no further
	 * ';', leaving "" and ending the loop with {a=1, b=2}. An empty string yields an empty map,
	 * and a later duplicate key overwrites the earlier value. The entry must be present, which
	 * Executor.prepareParametersFromMapEvent ensures by defaulting it to "".
	 */
	protected Map<String,String> createExtraParameters(Map<String, String> mapEventParameters) throws ProtocolException{
        
		String extraParameters = mapEventParameters.get("HttpExtraParam");
		Map<String,String> theReturnMap = new HashMap<String,String>();
		int index;
		
		do {
		    index = extraParameters.indexOf(';');
		    if (-1 != index) {
		        String key = extraParameters.substring(0,index);
		        extraParameters = extraParameters.substring(index+1);
		        
		        // The key mustn't be empty
                if ("".equals(key)){
                    throw new ProtocolException("Incorrect key in the extra parameters for HTTP header.");
                }
		        
		        index = extraParameters.indexOf(';');
		        
		        
		        String value;
			    // A value may be empty, so "a;;b;2" maps a to "". The last value needs no trailing
			    // ';'.
			    if (-1 != index){
		    	    value = extraParameters.substring(0,index);
		    	    extraParameters = extraParameters.substring(index+1);
		        }else 
		        {
		    	    value = extraParameters;
		            extraParameters = "";
		        }
		        
		        
		        theReturnMap.put(key, value);
		    } else {
		        // A trailing key without a value is ignored
		        extraParameters = "";
		    }
		}
		while(!"".equals(extraParameters)); 
		
		
		
		return theReturnMap;
    }
	
	public boolean getUseStringTag() {return useStringTag;}
	
	/**
	 * Probes reachability through the manager's single connection: a stale connection is closed
	 * and fetched again, a closed one is opened, and any IOException from that yields false. The
	 * connection is released in finally before its open state is returned.
	 */
	public boolean checkConnectionStatus(){
		 HttpConnection con = myConnectionManager.getConnectionWithTimeout(myHttpClient.getHostConfiguration(), 0);
	     try {
	         if (con.closeIfStale()){
	        	 con = myConnectionManager.getConnectionWithTimeout(myHttpClient.getHostConfiguration(), 0);
	         }
	         if (!con.isOpen()) con.open();
         } catch (IOException e) {
	        return false;
         } finally {
	        myConnectionManager.releaseConnection(con);
         }
	    
	    return con.isOpen();
	}
	
}
