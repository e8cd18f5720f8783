/*
 * Turns the parameters of an incoming MapEvent into a ready XML-RPC call: the constructor looks up
 * the event's "HttpMethodName" in the XmlRpcSpecification and builds the ordered request values
 * from that method's parameter definitions. A missing or unknown method name, or any parameter
 * that yields no value, aborts construction with an exception, so a constructed executor always
 * has its method and request values set. Callers then read getMethod, getRequestValues and
 * getCallback to perform the call.
 */
package cmg.stdapp.http.backend.connection.xmlrpc;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.http.backend.connection.Executor;
import cmg.stdapp.http.backend.connection.Preparable;
import cmg.stdapp.http.backend.connection.xmlrpc.type.ParamType;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class XmlRpcExecutor extends Executor {
	private static final String PARAM_NOT_SET = "The parameter was not set in the MapEvent and no default value was found. " +
			"The parameter name: ";
	private String method;
	private Object[] theRequestValues;
	private Object myResponseValue;	

	public XmlRpcExecutor(Logger aLogger, Preparable aPreparable,
			String aTransactionFQId, long aTimeoutTime)
	throws ActivitySetupException, XmlRpcMethodMissmatchException
	{
		super(aLogger, aPreparable, aTransactionFQId, aTimeoutTime);
		// Runs after the super constructor so that the inherited myMapEvent is read as the
		// superclass left it.
		prepareMethodFromMapEvent(myMapEvent, aPreparable.getSpecification());
	}

	private void prepareMethodFromMapEvent(MapEvent theMapEvent,
			XmlRpcSpecification xmlRpcSpecification)
			throws ActivitySetupException, XmlRpcMethodMissmatchException
	{
		String paramMethodName = (String) theMapEvent.getParameter("HttpMethodName");
		// An empty name counts as missing, just like null.
		if (null == paramMethodName || "".equals(paramMethodName))
		//MapEvent param HttpMethodName is not set
		{
			throw new ActivitySetupException(methodNameMissingInMapEvent());
		}
		else 
		//HttpMethodName set in MapEvent
		{
			HttpXmlRpcSpecificationFactory.XmlRpcMethodStruct methodStruct = xmlRpcSpecification.getMethodStruct(paramMethodName);
			
			//HttpMethodName not present in XML Spec
			if (null == methodStruct)
			{
				// This helper only logs; the exception is thrown on the next line.
				methodNameMissingInSpec(paramMethodName);
				throw new XmlRpcMethodMissmatchException(paramMethodName);
			}
			else 
			//HttpMethodName present in XML Spec and MapEvent
			{
				List<ParamType> parameters = methodStruct.getRequestList();
				ArrayList<Object> list = new ArrayList<Object>();
				// Values are added in the order of the specification's request list, so the array
				// position of each value matches that order.
				for(ParamType object : parameters)
				{
					// The clone is initialized rather than the ParamType held by the
					// specification.
					ParamType clonedObject = object.clone(object.getParamName());
					Object preparedObject = clonedObject.initialize(theMapEvent);
					// A null result marks an unset mandatory parameter, and the first one found
					// aborts the whole setup. Neither field is assigned in that case.
					if (null == preparedObject)
					//Mandatory parameter not set
					{
						throw new ActivitySetupException(paramNotSetInMapEvent(object.getParamName()));
					}
					else 
					{
						list.add(preparedObject);
					}
				}
				theRequestValues = list.toArray();
				// The name comes from the method struct, not from the event value used as the
				// lookup key.
				method = methodStruct.getMethodName();
			}
		}
	}

	private void methodNameMissingInSpec(String paramMethodName)
	{
		StringBuilder builder = new StringBuilder("Method name is not specified in the XML specification: ");
		builder.append(paramMethodName);
		builder.append(". Unable to continue.");
		String message = builder.toString();
		if (myLogger.isLoggable(Level.SEVERE)) 
		{
			myLogger.severe(message);
		}
	}

	private String methodNameMissingInMapEvent()
	{
		String message = "Method name is not specified in the MapEvent. Unable to continue.";
		if (myLogger.isLoggable(Level.SEVERE)) 
		{
			myLogger.severe(message);
		}
		return message;
	}

	private String paramNotSetInMapEvent(String paramName) 
	{
		StringBuilder builder = new StringBuilder(PARAM_NOT_SET);
		builder.append(paramName);
		
		String message = builder.toString();
		if (myLogger.isLoggable(Level.SEVERE)) 
		{
			myLogger.severe(message);
		}
		return message;
	}
	
	public String getMethod(){
		return method;
	}
	
	public Object[] getRequestValues(){
		return theRequestValues;
	}
	
	public Object getResponseValue(){
		return myResponseValue;
	}
	
	/**
	 * The cast throws ClassCastException if the inherited callback is not an XmlRpcCallback.
	 */
	@Override
	public XmlRpcCallback getCallback() {
		return (XmlRpcCallback)myCallback;
	}
}
