/*
 * Stand-in for the connector of the SSH library's older package name, handing on to the served
 * SSH library (com.sshtools, j2ssh-maverick), which speaks SSH2 only.
 */
package com.maverick.ssh;

import com.sshtools.net.SocketWrapper;
import com.sshtools.ssh.SshClient;
import com.sshtools.ssh.SshContext;
import com.sshtools.ssh.SshException;

public class SshConnector {
	public static final int SSH2 = 2;

	private final com.sshtools.ssh.SshConnector connector;

	private SshConnector(com.sshtools.ssh.SshConnector connector) {
		this.connector = connector;
	}

	public static SshConnector getInstance() throws SshException {
		return new SshConnector(com.sshtools.ssh.SshConnector.createInstance());
	}

	/** The context of the given protocol version; only SSH2 is known. */
	public SshContext getContext(int version) throws SshException {
		if (version != SSH2) {
			throw new SshException("Unsupported SSH version " + version, SshException.BAD_API_USAGE);
		}
		return connector.getContext();
	}

	public SshClient connect(SocketWrapper transport, String userName) throws SshException {
		return connector.connect(transport, userName);
	}

	/** Only SSH2 is supported, so any other version is refused. */
	public void setSupportedVersions(int versions) throws SshException {
		getContext(versions);
	}
}
