/*
 * Declares the remote calls on a node's file system, each naming its target by a String path and
 * sharing its name with a java.io.File method. As a Remote interface, every method can fail with
 * RemoteException.
 */
package cmg.services.remotefs;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote access to the file system of a node, path by path, in the manner of java.io.File.
 */
public interface FileServer extends Remote {

	public int getPort() throws RemoteException;

	public boolean canRead(String path) throws RemoteException;

	public boolean canWrite(String path) throws RemoteException;

	/**
	 * IOException is the superclass of RemoteException, so callers must catch the wider
	 * IOException here.
	 */
	public boolean createNewFile(String path) throws IOException;

	public boolean delete(String path) throws RemoteException;

	public void deleteOnExit(String path) throws RemoteException;

	public boolean exists(String path) throws RemoteException;

	public boolean isDirectory(String path) throws RemoteException;

	public boolean isFile(String path) throws RemoteException;

	public boolean isHidden(String path) throws RemoteException;

	public long lastModified(String path) throws RemoteException;

	public long length(String path) throws RemoteException;

	public String[] list(String path) throws RemoteException;

	public boolean mkdir(String path) throws RemoteException;

	public boolean mkdirs(String path) throws RemoteException;

	/**
	 * Both the source and the destination are String paths resolved on the serving side, unlike
	 * File.renameTo, which takes a File.
	 */
	public boolean renameTo(String path, String dest) throws RemoteException;

	public boolean setLastModified(String path, long time) throws RemoteException;

	public boolean setReadOnly(String path) throws RemoteException;
}
