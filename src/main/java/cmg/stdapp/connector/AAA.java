package cmg.stdapp.connector;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;

import java.net.URISyntaxException;
import java.net.UnknownServiceException;

/**
 * Diameter URI helper class.
 * The diameter request needs a specific diameter identifier, the {@link DiameterUri}
 * We use the construct: aaa://host:port;transport=tcp / sctp
 */
public class AAA extends DiameterUri {

	/**
	 * Create the Diameter URI using TCP transport.
	 * 
	 * @param fqdn
	 * @param port
	 * @throws UnknownServiceException
	 * @throws URISyntaxException
	 */
	public AAA(String fqdn, int port) throws UnknownServiceException, URISyntaxException {
		// TCP is the default transport.
		this(fqdn, port, true);
	}

	/**
	 * Create a Diameter URI, with parameter if it should use TCP or SCTP.
	 * 
	 * @param fqdn - The peer's FQDN
	 * @param port - The peer's port
	 * @param isTcp - Is TCP transport
	 * @throws UnknownServiceException
	 * @throws URISyntaxException
	 */
	public AAA(String fqdn, int port, boolean isTcp) throws UnknownServiceException, URISyntaxException {
		super("aaa://" + fqdn + ":" + port + ";transport=" + (isTcp ? "tcp" : "sctp"));
	}
}
