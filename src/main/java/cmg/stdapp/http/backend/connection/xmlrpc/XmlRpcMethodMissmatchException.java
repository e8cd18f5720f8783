/*
 * Thrown when an event names a method absent from the XML-RPC specification, with that name
 * appended to a fixed message.
 */
package cmg.stdapp.http.backend.connection.xmlrpc;

public class XmlRpcMethodMissmatchException extends Exception {
	
	private static final long serialVersionUID = -2426419850357101862L;

	private final static String faultString = "The method name given is not defined in Xml Rpc Request/Response Definition: ";

	public XmlRpcMethodMissmatchException(String methodName) {
		super(faultString + methodName);
	}
}
