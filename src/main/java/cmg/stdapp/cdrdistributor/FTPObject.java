/*
 * Adapts a plain java.util.logging Logger to the SubComponentLogger that the parent FTPObject
 * takes, both when the session is built and when it connects.
 */
package cmg.stdapp.cdrdistributor;

import cmg.protocols.ftp.FtpException;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.exception.LoginException;
import com.ericsson.cm.common.logging.SubComponent;

import java.util.logging.Logger;

/**
 * The FTP or SFTP session of the CDR distributor: the file distributor's session, logging to the
 * CDR distributor's logger.
 */
public class FTPObject extends cmg.stdapp.distributor.FTPObject {

	public FTPObject(String type, Logger logger) {
		super(type, toSubComponentLogger(logger));
	}

	public void connect(String hostName, int portNumber, String userName, String passWord, int timeOutValue,
			Logger logger) throws FtpException, LoginException {
		// The last argument is now a SubComponentLogger, so this call goes to the parent's
		// overload and not back into this method.
		connect(hostName, portNumber, userName, passWord, timeOutValue, toSubComponentLogger(logger));
	}

	private static SubComponentLogger toSubComponentLogger(final Logger logger) {
		// Built with two empty strings; getLogger returns the captured logger whatever
		// sub-component is asked for.
		return new SubComponentLogger("", "") {
			@Override
			public Logger getLogger(SubComponent component) {
				return logger;
			}
		};
	}
}
