package cmg.services.usermgmt;

import cmg.services.UserSession;
import cmg.services.VM;

import com.ericsson.cm.common.usermanagement.exception.UserLoginException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface encapsulates the services that are provided related to user login.
 */

public interface RemoteLogin extends Remote {

   /**
    * Opens a session for the logged in user.
    *
    * @param name The name of the user.
    * @param password The password for the user.
    * @param vm The client's VM information.  Includes information about the client's host name and user name.
    * @param clientData The Client Data.
    *
    * @return UserSession - the session corresponding to the logged in user.

    * @throws UserLoginException Typically thrown if the login is denied due to an auditing constraint or if the user
    * has not changed his/her expired password that the user will not be able to login.
    * @throws RemoteException
    */

	public UserSession openSession(String name, String password, cmg.services.VM vm, ClientData clientData) throws UserLoginException, RemoteException;

}
