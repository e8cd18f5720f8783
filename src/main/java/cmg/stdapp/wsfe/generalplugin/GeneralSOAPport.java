package cmg.stdapp.wsfe.generalplugin;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * The general SOAP service: one call hands a map of parameters to the workflow and returns the
 * map of its answer.
 */
public interface GeneralSOAPport extends Remote {

    public HashMap execute(HashMap parameters) throws RemoteException, ServiceFailedException;
}
