/*
 * Carries one backend transaction's shared data: the constructor takes the MapEvent and callback
 * from a Preparable for the given transaction id, along with the logger and a timeout. As an
 * Expirable it is ordered by an expiry TimeStamp, which is set through setExpiryTime separately
 * from that timeout; expire only logs. prepareParametersFromMapEvent turns the MapEvent into
 * request settings with defaults, and getHeader reads optional request headers.
 */
package cmg.stdapp.http.backend.connection;

import cmg.util.expirywatcher.Expirable;
import cmg.util.expirywatcher.TimeStamp;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a wrapper class holding some global information for a transaction.
 */
public abstract class Executor implements Expirable 
{
	protected Logger myLogger;
	protected Callback myCallback;
	protected MapEvent myMapEvent;
	protected String myTransactionId;
	
	private long myTimeoutTime;
	private TimeStamp myTimeStamp = null;
	
	public Executor(Logger aLogger, Preparable aPreparable, String aTransactionFQId, long aTimeoutTime)
    {
        myLogger = aLogger;
        myMapEvent = aPreparable.getMapEvent(aTransactionFQId);
        myCallback = aPreparable.getCallback();
        myTransactionId = aTransactionFQId;
        myTimeoutTime = aTimeoutTime;
    }
	
	public Callback getCallback() {
		return myCallback;
	}
	
	public String getTransactionId() {
		return myTransactionId;
	}
	
	public MapEvent getMapEvent() {
		return myMapEvent;
	}
	
	/**
	 * Called when the transaction has timed out. Logs the expiry.
	 */
	@Override
	public void expire(){
		if(myLogger.isLoggable(Level.FINEST)){
			myLogger.finest("Executor expired. Transaction Id: "
					+ myTransactionId);
		}
	}
	
	/**
	 * Returns the time when the transaction will time out.
	 */
	@Override
	public TimeStamp getExpiryTime(){
		return myTimeStamp;
	}
	
	/**
	 * Sets the time when the transaction will time out.
	 */
	public void setExpiryTime(TimeStamp anExpiryTime){
		myTimeStamp = anExpiryTime;
	}

	/**
	 * Compares the expiry times of this Expirable with another Expirable. Note
	 * that the null values are not checked for.
	 */
	@Override
	public int compareTo(Expirable anExpirable){
		// Both this and the other Expirable need setExpiryTime called first; an unset time is null
		// and the call then throws NullPointerException.
		return getExpiryTime().compareTo(anExpirable.getExpiryTime());
	}
	
	/**
	 * The timeout given to the constructor; it is independent of the expiry TimeStamp.
	 */
	public long getTimeout()
    {
        return myTimeoutTime;
    }
	
	     
    /**
     * Fills in defaults first, then overrides each one from the MapEvent. Where getParameter
     * returns null, the toString call throws a NullPointerException that is caught, so the default
     * stays. Every key is always present in the result, so HttpExtraParam is at least "".
     */
    public Map<String,String> prepareParametersFromMapEvent(){
        Map<String,String> returnMap = new HashMap<String,String>();
     
        returnMap.put("HttpContentType", "text/plain");       
        returnMap.put("HttpBodyContent", "");
        returnMap.put("HttpReqParams", "");
        returnMap.put("HttpRequestMethod", "GET");
        returnMap.put("HttpExtraParam", "");
		
        try{
        	returnMap.put("HttpContentType", myMapEvent.getParameter("HttpContentType").toString());
        } catch (NullPointerException e)
		{
        	if(myLogger.isLoggable(Level.FINER)){
        		myLogger.finer("'HttpContentType' not specified in MapEvent. Using default value: "+returnMap.get("HttpContentType"));
        	}
		}
		
        try{
        	returnMap.put("HttpBodyContent", myMapEvent.getParameter("HttpBodyContent").toString());
        } catch (NullPointerException e)
		{
        	if(myLogger.isLoggable(Level.FINER)){
        		myLogger.finer("'HttpBodyContent' not specified in MapEvent.");
        	}
		}
        // The method is upper-cased before the check, so "post" becomes "POST"; any other method,
        // such as "PUT", keeps the default GET.
        try{
        	String method = myMapEvent.getParameter("HttpRequestMethod").toString().toUpperCase();
        	if (!("GET".equals(method) || "POST".equals(method))){
        		if(myLogger.isLoggable(Level.FINER)){
        			myLogger.finer("'HttpRequestMethod' must have the value \"POST\" or \"GET\". Using default value: "+returnMap.get("HttpRequestMethod"));
        		}
        	} else {
        		returnMap.put("HttpRequestMethod", method);
        	}
		} catch (NullPointerException e)
		{
			if(myLogger.isLoggable(Level.FINER)){
				myLogger.finer("'HttpRequestMethod' not specified in MapEvent. Using default value: "+returnMap.get("HttpRequestMethod"));
			}
		}
        
		try{
			returnMap.put("HttpExtraParam", myMapEvent.getParameter("HttpExtraParam").toString());
		} catch (NullPointerException e)
		{
			if(myLogger.isLoggable(Level.FINER)){
				myLogger.finer("'HttpExtraParam' not specified in MapEvent.");
			}
		}
		
        return returnMap;
    }
    /**
     * Returns null both when HttpBERequestHeader is absent and when reading it throws, such as a
     * ClassCastException for a non-Map value, after logging a warning; callers must handle null.
     */
    @SuppressWarnings("unchecked")
    public Map<String, List<String>> getHeader() {
    	try {
    		if (myMapEvent.containsKey("HttpBERequestHeader"))
    			return (Map<String,List<String>>)myMapEvent.get("HttpBERequestHeader");
    		else 
    		   return null;
    	} catch (Exception e) {
    		myLogger.log(Level.WARNING, "Could not read header values from HttpBERequestHeader. Reason: "+e.getMessage());
    		return null;
    	}
    }
}
