package cmg.stdapp.smpp.smppFrontEnd;

import ie.ncl.sms.smpp.BindResponse;
import ie.ncl.sms.smpp.Binding;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The BindResponseHandler is called once the bind has been enacted. If && when
 * ex==null we can conclude the BIND was a success
 * 
 * 
 */
public class BindResponseHandler implements BindResponse
{

	private Logger myCommunicationLogger;	

	public BindResponseHandler(Logger myLogger)
	{
		myCommunicationLogger = myLogger;
	}

	/**
	 * Both outcomes are only logged at FINER; a failed bind changes no state here, and the SMSC
	 * name is fetched only when FINER is enabled.
	 */
	public void bindResponse(Exception ex, Binding bind)
	{
		// A non-null exception means the bind failed
	     if(ex != null)
	     {
	    	 if (myCommunicationLogger.isLoggable(Level.FINER))
	 		{
	    		 myCommunicationLogger.finer("Bind to " + bind.getSmsc() + " failed");
	 		}
	     }
	     else
	     {
	    	 if (myCommunicationLogger.isLoggable(Level.FINER))
	 		{
	    		 myCommunicationLogger.finer("Bind successfully made to " + bind.getSmsc());
	 		}
	     }
	}
}
