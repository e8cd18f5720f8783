package cmg.stdapp.http.backend.connection.xmlrpc;

import java.util.HashMap;
import java.util.Map;

/** 
 * Used to store the XML-RPC request and response object definitions from the XML document for later use.
 */
public class XmlRpcSpecification
{
	/**
	 * Keyed by method name; putting the same name again replaces the earlier entry.
	 */
	private Map<String, HttpXmlRpcSpecificationFactory.XmlRpcMethodStruct> methods = new HashMap<String, HttpXmlRpcSpecificationFactory.XmlRpcMethodStruct>();
			
	public XmlRpcSpecification()
	{
		//empty constructor
	}
	
	public HttpXmlRpcSpecificationFactory.XmlRpcMethodStruct getMethodStruct(String eventHttpXmlRpcMethodName)
	{
		// Returns null for an unknown name, which the executor reports as a method mismatch.
		return methods.get(eventHttpXmlRpcMethodName);
	}

	public void put(String aMethodName, HttpXmlRpcSpecificationFactory.XmlRpcMethodStruct methodStruct)
	{
		methods.put(aMethodName, methodStruct);
	}
}
