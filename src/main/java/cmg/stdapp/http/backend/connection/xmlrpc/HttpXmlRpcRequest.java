/*
 * Carries an XML-RPC call together with a transaction identifier, HTTP headers and header
 * parameters, so whatever sends the request can read them back through the getters.
 */
package cmg.stdapp.http.backend.connection.xmlrpc;

import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcConfig;
import org.apache.xmlrpc.XmlRpcRequestConfig;
import org.apache.xmlrpc.client.XmlRpcClientRequestImpl;

public class HttpXmlRpcRequest  extends XmlRpcClientRequestImpl
{
		
	private String theTransactionFQId;
	
	private Map<String,String> myHeaderParameters;
	private Map<String,List<String>> myHeaders;
	
	public HttpXmlRpcRequest(XmlRpcConfig config, String methodName,
			Object[] params, String aTransactionFQId,
			  Map<String,List<String>> headers,
			  Map<String,String> aHeaderParametersMap)
	{
		// The config must be an XmlRpcRequestConfig, or the cast throws ClassCastException. The
		// maps are stored as given, so later changes by the caller show through the getters.
		super( (XmlRpcRequestConfig) config, methodName, params);

		this.theTransactionFQId = aTransactionFQId;
		this.myHeaderParameters = aHeaderParametersMap;
		this.myHeaders = headers;
	}	
	
	public String getTransactionFQId()
	{
		return theTransactionFQId;
	}

	public Map<String, String> getHeaderParameters()
	{
		return myHeaderParameters;
	}

	public Map<String, List<String>> getHeaders()
	{
		return myHeaders;
	}
	
}
