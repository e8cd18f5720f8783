package cmg.stdapp.distributor;

import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.exception.LoginException;
import com.ericsson.cm.common.logging.SubComponent;
import com.sshtools.sftp.SftpStatusException;
import com.sshtools.ssh.ChannelOpenException;
import com.sshtools.ssh.HostKeyVerification;
import com.maverick.ssh.LicenseManager;
import com.sshtools.ssh.PasswordAuthentication;
import com.maverick.ssh.SshConnector;
import com.sshtools.ssh.SshException;
import com.sshtools.ssh.components.SshPublicKey;
import com.sshtools.ssh2.Ssh2Client;
import com.sshtools.ssh2.Ssh2Context;
import com.sshtools.net.SocketWrapper;
import com.sshtools.sftp.SftpClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * This class instances a ssh2 client and creates a ftp client with that
 * connection if logged in.
 * 
 * 
 */
public class SFtpConnect {
	private static final int TIMEOUT = 15000;
	private SFtpConnect() {
	}
	/**
	 * Makes an SFTP connection from the client to the remote system
	 * 
	 * @return returns a SftpClient object, or null if the ssh connection is
	 *         not authenticated
	 * @param hostName
	 *            DNS or IPaddress of the host to connect to
	 * @param portNumber
	 *            Port number of the host
	 * @param userName
	 *            userName used for connection
	 * @param passWord
	 *            Password used for connection
	 * @param myLogger
	 *            logger for the communication
	 * @param ftpObject
	 *            receives the ssh client so it can be disconnected later
	 * @throws IOException
	 * @throws LoginException 
	 */
	public static SftpClient connectSFTP(String hostName, int portNumber, String userName, String passWord,
			final SubComponentLogger myLogger, FTPObject ftpObject) throws IOException, LoginException {
		LicenseManager
		.addLicense("LICENSE_KEY_PLACEHOLDER");
		// accepts every host key, only its fingerprint is logged
		HostKeyVerification hkv = new HostKeyVerification() {
			public boolean verifyHost(String hostName, SshPublicKey key) {
				try {
					myLogger.getLogger(SubComponent.Communication).info(
							"The connected host's key (" + key.getAlgorithm() + ")'s fingerprint is: "
									+ key.getFingerprint());
				} catch (SshException e) {
					myLogger.getLogger(SubComponent.Communication).severe("Unable to get hosts key. : " + e);
				}
				return true;
			}
		};
		SshConnector con;
		try {
			con = SshConnector.getInstance();
			con.getContext(SshConnector.SSH2).setHostKeyVerification(hkv);
		} catch (SshException e1) {
			throw new LoginException("Error while setting Host Key Verification : "+e1);
		}
		
		Ssh2Client ssh = null;
		try {
			((Ssh2Context) con.getContext(SshConnector.SSH2)).setPreferredPublicKey("ssh-dss");
		} catch (SshException e1) {
			throw new LoginException("Error getting context : "+e1);
		}

		Socket socket = null;
		try {
			// Connect to the host
			socket = new Socket();
			socket.connect(new InetSocketAddress(hostName, portNumber), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			// Only support SSH v2.x
			con.setSupportedVersions(SshConnector.SSH2);
			ssh = (Ssh2Client) con.connect(new SocketWrapper(socket), userName);
		} catch (SocketTimeoutException e) {
			throw new IOException("Connection timedout : "+e.getMessage(), e);
		} catch (SshException e) {
			myLogger.getLogger(SubComponent.Communication).severe(
					"Error while connecting to " + hostName + " " + portNumber + " : " + e);
			socket.close();
			throw new LoginException("Error while connecting to " + hostName + " " + portNumber + " : " + e);
		}

		ftpObject.setSshClient(ssh);
		
		// Authenticate with the password
		PasswordAuthentication pwd = new PasswordAuthentication();
		pwd.setPassword(passWord);
		try {
			int result = ssh.authenticate(pwd);

			// 1 means the authentication is complete
			if (result != 1 || !ssh.isConnected()) {
				throw new LoginException("Error while validating username and password.");
			} else {
				myLogger.getLogger(SubComponent.Communication).info("Correct password! Logged on to " + hostName);
			}	
		} catch (SshException e) {
			throw new LoginException("Error while validating username and password.");
		}

		if (ssh.isAuthenticated()) {
			// We must create the SFTP client
			try {
				SftpClient sftp = new SftpClient(ssh);
				return sftp;
			}  catch (SftpStatusException e) {
				throw new LoginException("Error while creating SFTP client, "+e);
			} catch (SshException e) {
				throw new LoginException("Error while creating SFTP client, "+e);
			} catch (ChannelOpenException e) {
				throw new LoginException("Error while creating SFTP client, "+e);
			}
		}
		return null;
	}
}
