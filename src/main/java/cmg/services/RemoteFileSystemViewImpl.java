/*
 * Serves file reads and writes over RMI through FileLoader; the port is set by the constructor and
 * reported by getPort.
 */
package cmg.services;

import cmg.services.security.SecureRemoteObject;

import com.ericsson.cm.common.util.FileLoader;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.logging.Logger;

public class RemoteFileSystemViewImpl extends SecureRemoteObject implements RemoteFileSystemView {
	private static final int  WELL_KNOWN_PORT = 2027;
	private int port = WELL_KNOWN_PORT;
	private Logger myLogger;

	public int getPort() throws RemoteException {
		return port;
	}

	public RemoteFileSystemViewImpl(int newPort, Logger logger) {
		myLogger = logger;
		port = newPort;
	}

	/**
	 * A load failure is logged and yields null instead of an exception; on success the loaded
	 * content is turned into bytes with getBytes().
	 */
	public byte[] getFileContent(String path) throws RemoteException {
		byte[] content = null;
		try {
			content = FileLoader.loadFile(path).getBytes();
		} catch (IOException e) {
			myLogger.severe("Could not load file: "+path);
		}
		return content;
	}

	
	/**
	 * Unlike reads, a failed save is both logged and rethrown to the caller as a RemoteException.
	 */
	public void storeFile(byte[] content, String path) throws RemoteException {
		try {
			FileLoader.saveFile(content, path);
		} catch (Exception e) {
			myLogger.severe("Could not save file: "+path);
			throw new RemoteException("Could not save file: "+path, e);
		} 
	}
	
}
