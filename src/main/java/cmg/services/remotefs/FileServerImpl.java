package cmg.services.remotefs;

import cmg.services.security.SecureRemoteObject;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;

/**
 * 
 * Implementation of the FileServer interface 
 *
 */
public class FileServerImpl extends SecureRemoteObject implements FileServer {
	
	private final int port;

	@Override
	public int getPort() throws RemoteException {
		return port;
	}

	/**
	 * Constructs a FileServerImpl.
	 * 
	 * @param newPort
	 *            int
	 */
	public FileServerImpl(int newPort) {
		port = newPort;
	}

	/**
	 * Method canRead.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return boolean
	 * @see cmg.services.remotefs.FileServer#canRead(String)
	 */
	@Override
	public boolean canRead(String path){
		return localFile(path).canRead();
	}

	/**
	 * Method canWrite.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return boolean
	 * @see cmg.services.remotefs.FileServer#canWrite(String)
	 */
	@Override
	public boolean canWrite(String path){
		return localFile(path).canWrite();
	}

	/**
	 * Method createNewFile.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return boolean
	 * @throws IOException
	 * @see cmg.services.remotefs.FileServer#createNewFile(String)
	 */
	@Override
	public boolean createNewFile(String path) throws IOException{
		return localFile(path).createNewFile();
	}

	/**
	 * Method delete.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return boolean
	 * @see cmg.services.remotefs.FileServer#delete(String)
	 */
	@Override
	public boolean delete(String path){
		return localFile(path).delete();
	}

	/**
	 * Method deleteOnExit.
	 * 
	 * @param path
	 *            String
	 * 
	 * @see cmg.services.remotefs.FileServer#deleteOnExit(String)
	 */
	@Override
	public void deleteOnExit(String path){
		localFile(path).deleteOnExit();
	}

	/**
	 * Method exists.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return boolean
	 * @see cmg.services.remotefs.FileServer#exists(String)
	 */
	@Override
	public boolean exists(String path){
		return localFile(path).exists();
	}

	/**
	 * Method isDirectory.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return boolean
	 * @see cmg.services.remotefs.FileServer#isDirectory(String)
	 */
	@Override
	public boolean isDirectory(String path){
		return localFile(path).isDirectory();
	}

	/**
	 * Method isFile.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return boolean
	 * @see cmg.services.remotefs.FileServer#isFile(String)
	 */
	@Override
	public boolean isFile(String path){
		return localFile(path).isFile();
	}

	/**
	 * Method isHidden.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return boolean
	 * @see cmg.services.remotefs.FileServer#isHidden(String)
	 */
	@Override
	public boolean isHidden(String path){
		return localFile(path).isHidden();
	}

	/**
	 * Method lastModified.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return long
	 * @see cmg.services.remotefs.FileServer#lastModified(String)
	 */
	@Override
	public long lastModified(String path){
		return localFile(path).lastModified();
	}

	/**
	 * Method length.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return long
	 * @see cmg.services.remotefs.FileServer#length(String)
	 */
	@Override
	public long length(String path){
		return localFile(path).length();
	}

	/**
	 * @param path
	 *            String
	 * 
	 * @return String[]
	 */
	private String[] listFiles(String path){
	    String lfiles[] = localFile(path).list();
	    if (lfiles == null) {
	    	return null;
	    }
	    String gfiles[] = new String[lfiles.length];
	    for (int i=0; i <lfiles.length;i++) {
	    	gfiles[i] =  path + "/" + lfiles[i];
	    }
	    return gfiles;
	}
	
	/**
	 * Method list.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return String[]
	 * @see cmg.services.remotefs.FileServer#list(String)
	 */
	@Override
	public String[] list(String path) {
		return listFiles(path);
	}

	/**
	 * Method mkdir.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return boolean
	 * @see cmg.services.remotefs.FileServer#mkdir(String)
	 */
	@Override
	public boolean mkdir(String path) {
		return localFile(path).mkdir();
	}

	/**
	 * Method mkdirs.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return boolean
	 * @see cmg.services.remotefs.FileServer#mkdirs(String)
	 */
	@Override
	public boolean mkdirs(String path) {
		return localFile(path).mkdirs();
	}

	/**
	 * Method renameTo.
	 * 
	 * @param path
	 *            String
	 * @param dest
	 *            String
	 * 
	 * @return boolean
	 * @see cmg.services.remotefs.FileServer#renameTo(String, String)
	 */
	@Override
	public boolean renameTo(String path, String dest) {
		return localFile(path).renameTo(localFile(dest));
	}

	/**
	 * Method setLastModified.
	 * 
	 * @param path
	 *            String
	 * @param time
	 *            long
	 * 
	 * @return boolean
	 * @see cmg.services.remotefs.FileServer#setLastModified(String, long)
	 */
	@Override
	public boolean setLastModified(String path, long time) {
		return localFile(path).setLastModified(time);
	}

	/**
	 * Method setReadOnly.
	 * 
	 * @param path
	 *            String
	 * 
	 * @return boolean
	 * @see cmg.services.remotefs.FileServer#setReadOnly(String)
	 */
	@Override
	public boolean setReadOnly(String path) {
		return localFile(path).setReadOnly();
	}

	/**
	 * @param path
	 *            String
	 * 
	 * @return File
	 */
	protected File localFile(String path) {
		return new File(path);
	}
}
