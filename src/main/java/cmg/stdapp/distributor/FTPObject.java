package cmg.stdapp.distributor;

import cmg.protocols.ftp.Client;
import cmg.protocols.ftp.FtpException;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.exception.LoginException;
import com.ericsson.cm.common.logging.SubComponent;
import com.sshtools.sftp.SftpStatusException;
import com.sshtools.sftp.TransferCancelledException;
import com.sshtools.ssh.SshException;
import com.sshtools.ssh2.Ssh2Client;
import com.sshtools.sftp.SftpClient;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * A class to contain the standard and secure FTP functionality for the
 * communication layer. This class is more or less a wrapper for the ftp
 * implementations offered within the jar:s.
 * 
 */
public class FTPObject {
	public static final String standardFTP = "FTP";
	public static final String SecureFTP = "SFTP";
	private String ftpType = standardFTP;
	private Client ftpClient;
	private SftpClient sftpClient;
	private Ssh2Client sshClient = null;
	/**
	 * constructor for the FTP type on the call
	 * 
	 * @param type
	 *            Type of the FTP connection (FTP or SFTP)
	 */
	public FTPObject(String type, SubComponentLogger logger) {
		if (type.compareToIgnoreCase(standardFTP) != 0) {
			setFtpType(SecureFTP);
		} else {
			setFtpType(standardFTP);
		}
		if (this.isStandardFTP()) {
			this.ftpClient = new Client(logger.getLogger(SubComponent.Communication));
		}
	}
	/**
	 * Establishes an FTP connection to the server specified by the arguments
	 * 
	 * @param hostName
	 *            host to connect to
	 * @param portNumber
	 *            port of the host
	 * @param userName
	 *            user name used for login
	 * @param passWord
	 *            password used for login
	 * @param timeOutValue
	 *            timeout for the standard FTP connection
	 * @param subComponentLogger
	 *            logger used by the secure FTP connection
	 * @throws FtpException
	 * @throws LoginException
	 */
	public void connect(String hostName, int portNumber, String userName, String passWord, int timeOutValue,
			SubComponentLogger subComponentLogger) throws FtpException, LoginException {
		try {
			if (isStandardFTP()) {
				ftpClient.setPort(portNumber);
				// FTP connection
				ftpClient.connect(hostName);
				try {
					ftpClient.login(userName, passWord);
				} catch (FtpException fe) {
					if (fe.getMessage().equalsIgnoreCase("Login incorrect.")) {
						throw new LoginException("Invalid Login Id or Password.");
					} else {
						throw new FtpException(fe.getMessage());
					}
				}
				ftpClient.setTimeout(timeOutValue);
			} else {
				// secure FTP connection
				sftpClient = SFtpConnect.connectSFTP(hostName, portNumber, userName, passWord, subComponentLogger, this);
			}
		} catch (UnknownHostException e) {
			throw new FtpException("Unknown Host :" + e.getMessage());
		} catch (IOException e) {
			throw new FtpException("Could not establish connection for FTP. Cause :" + e.getMessage());
		} catch (LoginException e) {
			throw new LoginException(e.getMessage());
		} catch (Exception ex) {
			throw new FtpException("Could not Login to the Host   :" + ex.getMessage());
		}
	}
	/**
	 * change directory on the server
	 * 
	 * @param newDir
	 * @throws FtpException
	 */
	public void cd(String newDir) throws FtpException {
		try {
			if (isStandardFTP()) {
				ftpClient.cd(newDir);
			} else {
				sftpClient.cd(newDir);
			}
		} catch (IOException e) {
			throw new FtpException("Could not change directory in ftp session to " + newDir + ". Cause:"
					+ e.getMessage());
		} catch (SftpStatusException e) {
			throw new FtpException("Could not change directory in ftp session to " + newDir + ". Cause:"
					+ e.getMessage());
		} catch (SshException e) {
			throw new FtpException("Could not change directory in ftp session to " + newDir + ". Cause:"
					+ e.getMessage());
		}
	}
	/**
	 * Sets the FTP transfer mode
	 * 
	 * @param newMode
	 *            (ascii/binary)
	 * @throws FtpException
	 */
	public void setType(String newMode) throws FtpException {
		if (newMode.compareToIgnoreCase("BINARY") != 0) { // ascii mode
			newMode = "ASCII";
		} // else binary default
		try {
			if (isStandardFTP()) {
				if (newMode.compareTo("ASCII") != 0) { // binary mode
					ftpClient.setType('I');
				} else {
					ftpClient.setType('A');
				}
			}
		} catch (IOException io) {
			throw new FtpException("Could not change FTP mode to " + newMode + ". Cause:" + io.getMessage());
		}
	}
	/**
	 * wrapps the state of the connection for the ftp/sftp
	 * 
	 * @return True if connection otherwise false
	 */
	public boolean isConnected() {
		boolean status;
		if (isStandardFTP()) {
			status = ftpClient.isConnected();
		} else {
			status = !sftpClient.isClosed();
		}
		return status;
	}
	/**
	 * Closes the FTP connection towards the server
	 */
	public void bye() throws FtpException {
		try {
			if (isStandardFTP()) {
				if (null != ftpClient) {
					try {
						ftpClient.logout();
					} finally {
						ftpClient.disconnect();
					}
				}
			} else {
				try {
					if (null != sftpClient) {
						sftpClient.quit();
					}
				} finally {
					// disconnect the ssh connection
					if (null != sshClient) {
						sshClient.disconnect();
					}
				}
			}
		} catch (IOException e) {
			throw new FtpException("Failed to close FTP Connection. Cause:" + e.getMessage());
		} catch (SshException e) {
			throw new FtpException("Failed to close FTP Connection. Cause:" + e.getMessage());
		}
	}
	/**
	 * Transfers a file from the client to the remote server on the current
	 * directory.If file exists on the remote server it is overwriten
	 * 
	 * @param localFile
	 *            The path of the local file to transfer
	 * @param remoteFile
	 *            The filename on the remote server
	 * @throws FtpException 
	 */
	public void put(String localFile, String remoteFile) throws FtpException {
		try {
			if (isStandardFTP()) {
				ftpClient.put(localFile, remoteFile);
			} else {
				sftpClient.put(localFile, remoteFile);
			}
		} catch (IOException e) {
			throw new FtpException("Not able to put the file " + localFile + " on the FTP connection as " + remoteFile
					+ ". Cause:" + e.getMessage());
		} catch (SftpStatusException e) {
			throw new FtpException("Not able to put the file " + localFile + " on the FTP connection as " + remoteFile
					+ ". Cause:" + e.getMessage());
		} catch (SshException e) {
			throw new FtpException("Not able to put the file " + localFile + " on the FTP connection as " + remoteFile
					+ ". Cause:" + e.getMessage());
		} catch (TransferCancelledException e) {
			throw new FtpException("Not able to put the file " + localFile + " on the FTP connection as " + remoteFile
					+ ". Cause:" + e.getMessage());
		}
	}
	/**
	 * Rename a file on remote server
	 * 
	 * @param oldFileName
	 * @param newFileName
	 * @throws FtpException
	 */
	public void rename(String oldFileName, String newFileName) throws FtpException {
		try {
			if (isStandardFTP()) {
				ftpClient.rename(oldFileName, newFileName);
			} else {
				sftpClient.rename(oldFileName, newFileName);
			}
		} catch (IOException e) {
			throw new FtpException("Could not rename file from " + oldFileName + " to " + newFileName
					+ " on target machine after FTP.Cause:" + e.getMessage());
		} catch (SftpStatusException e) {
			throw new FtpException("Could not rename file from " + oldFileName + " to " + newFileName
					+ " on target machine after FTP.Cause:" + e.getMessage());
		} catch (SshException e) {
			throw new FtpException("Could not rename file from " + oldFileName + " to " + newFileName
					+ " on target machine after FTP.Cause:" + e.getMessage());
		}
	}
	private void setFtpType(String ftpType) {
		this.ftpType = ftpType;
	}
	public boolean isSecureFTP() {
		return !(ftpType.compareTo(SecureFTP) != 0);
	}
	public boolean isStandardFTP() {
		return !(ftpType.compareTo(standardFTP) != 0);
	}
	/**
	 * Deletes a file/directory (internally decides whether to delete a
	 * file/directory)
	 * 
	 * @param path
	 *            Name of the file/directory on the remote machine to be deleted
	 * @throws FtpException
	 */
	public void delete(String path) throws FtpException {
		try {
			if (isStandardFTP()) {
				try {
					ftpClient.delete(path);
				} catch (FtpException e) {
					// DELE removes files only; a directory is removed by RMD
					ftpClient.rmdir(path);
				}
			} else {
				sftpClient.rm(path);
			}
		} catch (IOException e) {
			throw new FtpException("Error deleting File/Directory Cause: " + e.getMessage());
		} catch (FtpException e) {
			throw new FtpException("Error deleting File/Directory Cause: " + e.getMessage());
		} catch (SftpStatusException e) {
			throw new FtpException("Error deleting File/Directory Cause: " + e.getMessage());
		} catch (SshException e) {
			throw new FtpException("Error deleting File/Directory Cause: " + e.getMessage());
		}
	}
	/**
	 * Makes a new Directory on the remote machine
	 * 
	 * @param dir
	 *            Name of the directory to be created
	 * @throws FtpException
	 */
	public void mkdir(String dir) throws FtpException {
		try {
			if (isStandardFTP()) {
				try {
					ftpClient.mkdir(dir);
				} catch (FtpException e) {
					// create the path one element at a time
					String targetName = "";
					String workingDir = ftpClient.pwd();
					StringTokenizer maintoken = new StringTokenizer(dir, "/", true);
					while (maintoken.hasMoreTokens()) {
						String str = maintoken.nextToken();
						targetName += str;
						try {
							ftpClient.cd(targetName);
							ftpClient.cd(workingDir);
						} catch (FtpException ftp) {
							ftpClient.mkdir(targetName);
						}
					}
				}
			} else {
				sftpClient.mkdir(dir);
			}
		} catch (FtpException e) {
			throw e;
		} catch (Exception e) {
			throw new FtpException("Could not create Directory :" + dir + " on remote server. Cause:" + e.getMessage());
		}
	}
	/**
	 * @param sshClient
	 *            a ssh 2 client connection object, used to disconnect the
	 *            connection when operation is done.
	 */
	public void setSshClient(Ssh2Client sshClient) {
		this.sshClient = sshClient;
	}
}
