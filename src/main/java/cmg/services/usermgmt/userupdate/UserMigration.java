package cmg.services.usermgmt.userupdate;

import cmg.services.UserManager;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.util.IniFile;

import java.rmi.RemoteException;

/**
 * Interface defining what methods users of implementations of this interface
 * can use
 */
public interface UserMigration
{
    /**
     * Method to be implemented that will perform the needed updating.
     * 
     * @param userManager
     *            The USerManager object. May be needed to access passwd methods
     * 
     * @param aUserFile
     *            the user file to transform according to currently used
     *            implementation.
     * @return true if the user was changed false otherwise.
     * @throws RemoteException
     * @throws ServiceNotAvailableException
     */
    public boolean migrateUser(UserManager userManager, IniFile aUserFile) throws ServiceNotAvailableException,
            RemoteException;
}
