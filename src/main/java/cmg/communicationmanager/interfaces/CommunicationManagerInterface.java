/*
 * Declares what other manager modules call on the communication manager: start polling, send and
 * register messages, end the connection, and track server state and whether the server manager is
 * connected. It defines no behaviour of its own.
 */
package cmg.communicationmanager.interfaces;

import cmg.communicationmanager.javabeans.ManagerInfo;

import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.servermanagement.ServerState;

/**
 * Interface that is exported by the Communication Manager to all other Manager
 * Modules.
 * 
 */
public interface CommunicationManagerInterface {
	public void startPolling() throws MMException;

	
	public void terminateConnection();


	public boolean sendMessage(MM_Message message) throws MMException;


	public String getConnectionInfo();


	public void register(MM_Message message, ManagerInfo managerInfo) throws MMException;


	/**
	 * Takes a boolean, while getServerState returns a ServerState object, so an implementation has
	 * to map between the two.
	 */
	public void setServerState(boolean serverState);


	public ServerState getServerState();


	public void sendServerStatusToManager() throws MMException;
	
	public void sendProvisionedConfigurationsToManager() throws MMException;
	
	public void setServerManagerConnectionStatus(boolean serverManagerConnectionStatus);
	
	public boolean isServerManagerConnected();
}
