package cmg.communicationmanager.javabeans;

/**
 * class contains information about manager.
 *  
 *
 */
public final class ManagerInfo {
	/**
	 * All fields are final and set only by the constructor, so an instance never changes. The host
	 * is stored exactly as passed, including null.
	 */
	private final String myHost;
	private final int myPort;
    private final boolean isSecure;
	
	public ManagerInfo(String aHost, int aPort, boolean aSecure) {
		this.myHost = aHost;
		this.myPort = aPort;
        this.isSecure = aSecure;
	}

	public String getMyHost() {
		return myHost;
	}

	public int getMyPort() {
		return myPort;
	}

	/**
	 * @return whether the host connection is secured for this manager. If it is then yes.
	 */
	public boolean isSecure() {
		return isSecure;
	}

}
