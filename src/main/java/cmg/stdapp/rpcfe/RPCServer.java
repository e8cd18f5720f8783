package cmg.stdapp.rpcfe;

import cmg.stdapp.rpcfe.remotetea.GSAmsgPtr;
import cmg.stdapp.rpcfe.remotetea.rpcSvcServerStub;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

/**
 * 
 * Customized class to run the rpc interface on port specified by user in RPC interface daemon.
 */

public class RPCServer extends rpcSvcServerStub 
{
    private RPCFrontEnd theActivity;
	private Logger myLogger;

  /**
   * Constructed inside RequestListener.run, so binding happens on that thread.
   */
  public RPCServer (RPCFrontEnd activity, int port, Logger aLogger) throws OncRpcException, IOException 
  {
  	super(port, aLogger);  
  	theActivity = activity;
    myLogger = aLogger;
 }

  /**
    * Passes the message received from network to RPCFE for processing.
    * 
    * @return GSAmsgptr Message for return.
    */
  @Override
  public GSAmsgPtr send_gsa_msg_1(GSAmsgPtr argument) 
  {	
      if(myLogger.isLoggable(Level.FINER)){
          myLogger.finer("Calling processRequest Method");
      }
      // The reply is whatever processRequest returns: a handler response, the unchanged request,
      // or null under congestion.
      return theActivity.processRequest (argument); 
  }
}
