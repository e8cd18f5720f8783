package cmg.stdapp.rmicharging;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * How a remote client tells the server that it is there: it registers, sends heartbeats and
 * leaves. A client whose heartbeat stops is dropped when the timeout runs out.
 */
public interface RmiHeartBeatInterface extends Remote {

	void addClient(String clientID) throws RemoteException;

	void isAlive(String clientID) throws RemoteException;

	void deRegisterClient(String clientID) throws RemoteException;
}
