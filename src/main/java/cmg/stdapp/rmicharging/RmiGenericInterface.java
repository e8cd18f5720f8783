package cmg.stdapp.rmicharging;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The generic event of a remote client over RMI: a request map in, the result map back.
 */
public interface RmiGenericInterface extends Remote {

	Map event(Map theMap) throws RemoteException;
}
