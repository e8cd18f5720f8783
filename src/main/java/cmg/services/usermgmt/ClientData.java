package cmg.services.usermgmt;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Data used to implement security (e.g. Access Control and Auditing) in the Online Mediation Services using the Secure version successor to the VM class.
 */
public final class ClientData implements Serializable {
    /**
     * Fixed serialization version. Changing it breaks deserialization between peers that still use
     * the old value.
     */
    private static final long serialVersionUID = -4424255720903987453L;
    private final ClientApplication myClientApplication;
    private final String myClientUserName;
    private final String myClientIp;
    private final String myClientHostName;
    private final long myClientTime;
    public static final String NOT_APPLICABLE = "Not Applicable";

    /**
     * Constructs an instance of this class by retrieving the current client's time and hostname from the client VM.
     * @param clientApplication the client application
     */
    public ClientData(ClientApplication clientApplication) {
        super();
        myClientApplication = clientApplication;
        // All fields are captured once, on the VM that constructs the instance, and are later
        // serialized as they are. The user name is the OS account of that process and may be null
        // if the property is unset.
        myClientUserName = System.getProperty("user.name");
        String tmp;
        // This is the constructing machine's clock, not the server's.
        myClientTime = System.currentTimeMillis();
        // Used if the local host lookup throws, so the field is never left unassigned.
        tmp = NOT_APPLICABLE;
        try {
            tmp = InetAddress.getLocalHost().getHostAddress();
        } catch(Exception e) {}
        myClientIp = tmp;
        // Reset before the second lookup, so a failed host-name lookup cannot keep the IP from the
        // first one.
        tmp = NOT_APPLICABLE;
        try {
            tmp = InetAddress.getLocalHost().getCanonicalHostName();
        } catch(Exception e) {}
        myClientHostName = tmp;
    }

    /**
     * Returns the client application corresponding to this instance.
     * @return the client application
     */
    public ClientApplication getClientApplication() {
        return myClientApplication;
    }

    /**
     * Returns the client user name invoking available online mediation services.
     * @return the client user name
     */
    public String getClientUserName() {
        return myClientUserName;
    }

    public String getClientIp() {
        return myClientIp;
    }

    public String getClientHostName() {
        return myClientHostName;
    }

    /**
     * Returns the time at the client machine when this instance was created.
     * @return This instance's client time.
     */
    public long getClientTime() {
        return myClientTime;
    }

}
