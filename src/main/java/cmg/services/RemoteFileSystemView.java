package cmg.services;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote access to the files of a node.
 */
public interface RemoteFileSystemView extends Remote {

	public int getPort() throws RemoteException;

	public byte[] getFileContent(String path) throws RemoteException;

	public void storeFile(byte[] content, String path) throws RemoteException;
}
