package cmg.stdapp.ccn;

/**
 * A helper class used for searching diameter proxy objects.
 * 
 */
public class DiameterListObject {
	/**
	 * The proxy is fixed at construction; realm and URI can be replaced through the setters.
	 */
	private final DiameterProxy diameterProxy;
	private String serverRealm;
	private String serverURI;

	/**
	 * Creates a list entry holding a diameter proxy together with its server realm and server URI.
	 * 
	 * @param newDiameterProxy
	 * @param newServerRealm
	 * @param newServerURI
	 */
	public DiameterListObject(DiameterProxy newDiameterProxy, String newServerRealm, String newServerURI) {
		// Values are stored as given, with no null checks.
		diameterProxy = newDiameterProxy;
		serverRealm = newServerRealm;
		serverURI = newServerURI;
	}

	public DiameterProxy getDiameterProxy() {
		return this.diameterProxy;
	}

	public String getServerRealm() {
		return serverRealm;
	}

	public String getServerURI() {
		return serverURI;
	}

	public void setServerRealm(String newServerRealm) {
		serverRealm = newServerRealm;
	}
	
	public void setServerURI(String newServerURI) {
		serverURI = newServerURI;			
	}

}
