package cmg.services.security;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.server.RemoteRef;
import java.rmi.server.ServerNotActiveException;

import sun.rmi.server.UnicastServerRef;
import sun.rmi.transport.LiveRef;

/**
 * Replaces UnicastServerRef as the server ref used by SecureRemoteObject.exportObject<br>
 * Adds functionality that reads a vmId and host String from the customCallData sent by the client method invocation<br>
 * Adds functionality that retrieves the recently read values from the current Thread
 */
public class SecureUnicastServerRef extends UnicastServerRef
{

    private static final long serialVersionUID = 1891442974415698505L;

    // Saves the vmIds that the different threads handle temporarily
    private static ThreadLocal<String> vmId = new ThreadLocal<String>();

    private static ThreadLocal<String> host = new ThreadLocal<String>();

    public SecureUnicastServerRef()
    {
    }

    public SecureUnicastServerRef(int port)
    {
        super(port);
    }

    public SecureUnicastServerRef(LiveRef ref)
    {
        super(ref);
    }

    public RemoteRef getClientRef(){
        return new SecureUnicastRef(ref);
    }

    /**
     * @see sun.rmi.server.UnicastServerRef#unmarshalCustomCallData(java.io.ObjectInput)
     */
    protected synchronized void unmarshalCustomCallData(ObjectInput in) throws IOException,
            ClassNotFoundException
    {
        String allValues = in.readUTF();
        int index = allValues.indexOf("#");
        vmId.set(allValues.substring(0, index));
        host.set(allValues.substring(index + 1, allValues.length()));
    }

    /**
     * Returns the vmId saved for the current thread
     */
    synchronized String getClientVMId()
    {
        return vmId.get();
    }

    synchronized String getClientHostAdress()
        throws ServerNotActiveException
    {
        String hostAdress = host.get();
        if(hostAdress == null ||
           hostAdress.equals("null")){
            hostAdress = getClientHost();
        }
        return hostAdress;
    }
}
