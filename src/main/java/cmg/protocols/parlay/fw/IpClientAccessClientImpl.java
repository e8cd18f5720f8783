package cmg.protocols.parlay.fw;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.logging.Logger;

import org.telvivex.TpCommonExceptions;
import org.telvivex.fw.P_INVALID_SIGNATURE;
import org.telvivex.fw.P_INVALID_SIGNING_ALGORITHM;
import org.telvivex.fw.fw_access.trust_and_security.IpClientAccessPOA;
import org.omg.PortableServer.POA;

/**
 * The interface is implemented by the application, it must implement this interface. 
 * 
 * It includes an operation that can be used by the Framework as a notification of end Access Sequence. 
 * The operation passes the name of the application and the applications Signing Algorithm which are used for integrity reason.
 * 
 * The Framework will call terminateAccess during a shutdown of a Framework service.
 */
public class IpClientAccessClientImpl extends IpClientAccessPOA {

	private POA poa = null;
	
	private static final String LOGGER_NAMESPACE = "module.Communication.Parlay";
	private Logger myLogger;
	
	/**
	 *  This is the constructor for the IpClientAccess CORBA interface implementation. 
	 */
	public IpClientAccessClientImpl(POA poa) {
		this.poa = poa;
		myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
	}
	
	@Override
	public POA _default_POA() {
		return poa;
	}
	
	/**
	 * Notification of terminate Access. 
	 * The Framework uses this operation to notify the application that end Access has been requested, with a possible disconnect reason.
	 */
	public void terminateAccess(String accessID, String signingAlgorithm, byte[] digitalSignature)
			throws P_INVALID_SIGNATURE, P_INVALID_SIGNING_ALGORITHM,
			TpCommonExceptions {
		
		myLogger.severe("Framework unexpectedly terminated access: " + accessID);
	}

}
