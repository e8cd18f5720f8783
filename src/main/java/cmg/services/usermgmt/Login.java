package cmg.services.usermgmt;

import cmg.services.LoginException;
import cmg.services.User;

import java.net.UnknownHostException;

/**
 *
 * This interface encapsulates the services that are provided related to user login.
 */

public interface Login {

    /**
     * Opens a session for the logged in user.
     *
     * @param name
     * The name of the user.
     * @param password
     * The password for the user.
     * @param clientData
     * The client's data. Includes information about the client's host name and user name.
     * @return User - the User object corresponding to the logged in user. User is never null.
     *
     * @throws UserLoggedInException
     * Checks the possibility of single sign in. It will allow the user to log on if user is not
     * currently logged otherwise an exception will be thrown.
     * @throws UnknownHostException
     * @throws LoginException
     * Typically thrown if the login is denied due to an auditing constraint or if the user has not
     * changed his/her expired password that the user will not be able to login.
     */
    public User openSession(String name, String password, ClientData clientData) throws UserLoggedInException, UnknownHostException, LoginException;

}
