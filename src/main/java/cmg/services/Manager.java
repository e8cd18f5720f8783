package cmg.services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.SystemComponent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface for management, giving access to the model 
 * of the registry of all the Configurations.
 */
public interface Manager extends Remote, SystemComponent {
	/**
	 *  Gets the model of the registry of all the Configurations.
	 *  
	 *  @return Model of the Registry.
	 *  @throws RemoteException
	 */
	public Model getModel() throws RemoteException;
	
	/**
	 *  Updates the model from the 
	 *  registry of all the Configurations.
	 *  
	 *  @return Model of the Registry.
	 *  @throws RemoteException
	 */
	public Model updateModel() throws RemoteException;
}
