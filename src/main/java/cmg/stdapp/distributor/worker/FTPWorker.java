package cmg.stdapp.distributor.worker;

import cmg.protocols.ftp.FtpException;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.Services;
import cmg.stdapp.distributor.FTPObject;
import cmg.stdapp.distributor.counter.DistributorCounterHandler;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.exception.LoginException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.util.FilePathResolver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * This class implements the FTP functionality required by the Online Configuration distributor for transferring
 * the ready files to the remote directory. The class provides methods for transferring a specific file and changing
 * the FTP connection to an Alternate Host when the Primary Host is unreachable.
 */
public class FTPWorker {
	private static final String ASCII_MODE = "ASCII";
	private static final String BINARY_MODE = "BINARY";
	private static final String COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION = "DISTRIBUTION_FAILURE";
	private static final String PARTIAL_DISTRIBUTION_FAILURE_NOTIFICATION = "PARTIAL_DISTRIBUTION_FAILURE";
	private static final String STRING_PREFIX = "Prefix";
	private static final String STRING_SUFFIX = "Suffix";
	private static final String SEMICOLON = ";";
	private static final String EQUALS = "=";

	/**
	 * Holds the user-defined FTP properties.
	 */
	private FTPProperty ftpProperty;

	/** Used for logging. */
	private SubComponentLogger subComponentLogger;

	/** FTPObject instance. */
	private FTPObject ftpObject;

	/**
	 * Represents the remote directory name resolved during the creation of the remote directory.
	 */
	private String remDirName;

	/**
	 * Pointer to keep track as to which host distribution is being done - Primary or Alternate Host.
	 */
	private boolean isPrimaryHost;

	/** Keeps track of whether a notification of Complete Distribution Failure is currently raised. */
	private boolean comDistFailureFlag = false;

	/**
	 * Keeps track of whether a notification of Partial Distribution Failure is currently raised.
	 */
	private boolean partialDistFailureFlag = false;

	/** Name of the activity, used when sending notifications. */
	private String activityName;

	/** Provides access functions to update various counters. */
	private final DistributorCounterHandler counterHandler;

	/**
	 * Constructor.
	 * 
	 * @param ftpProperty
	 * @param subComponentLogger
	 * @param activityName
	 * @param counterHandler
	 */
	public FTPWorker(final FTPProperty ftpProperty, final SubComponentLogger subComponentLogger,
			final String activityName, final DistributorCounterHandler counterHandler) {

		this.ftpProperty = ftpProperty;
		this.subComponentLogger = subComponentLogger;
		this.activityName = activityName;
		this.counterHandler = counterHandler;

	}

	/**
	 * This method performs the initial FTP configuration settings. The basic FTP Connection and Transfer mode are set.
	 * 
	 * @param baseSystem
	 * @throws FtpException
	 * @throws ActivitySetupException
	 * @throws LoginException
	 */
	public void checkFTPConfiguration(final BaseSystem baseSystem) throws FtpException, ActivitySetupException,
			LoginException {
		/* Try to do all the ftp initialization, if something fails then raise notification. */
		try {
			// Only failures during initialisation raise Complete Distribution Failure here.
			// Directory and permission failures propagate as ActivitySetupException without a
			// notification.
			initialiseFTP();
		} catch (final FtpException fe) {
			raiseNotification(COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION, fe.getMessage());
			throw fe;
		}

		/*
		 * Create the remote directory on the remote machine.
		 */
		createRemoteDirectory();

		/*
		 * Check if we have the permission to create a directory on the remote host.
		 */
		checkPermissionsOnRemoteHost();

		/* Disconnect the FTP session. */
		disconnectFTPConnection();
	}

	/**
	 * Initialization of ftp connection and cd on remote directory.
	 * 
	 * @throws FtpException
	 * @throws LoginException
	 */
	public void reInitializeFTP() throws FtpException, LoginException {

		// Unlike checkFTPConfiguration, a directory failure here moves to the Alternate Host. If
		// the session is already on the Alternate Host, switchToAlternateHost throws an
		// FtpException instead.
		initialiseFTP();
		try {
			createRemoteDirectory();
		} catch (final ActivitySetupException e) {
			switchToAlternateHost(e);
			try {
				/*
				 * Create/Change the remote directory def in alternate host.
				 */
				createRemoteDirectory();
			} catch (final ActivitySetupException e1) {
				// A directory failure on the Alternate Host is reported as an FtpException, so
				// callers only have to handle the connection exception types.
				throw new FtpException(e1.getMessage());
			}
		}
	}

	/**
	 * Make the FTP connection and set the transfer mode.
	 */
	public void initialiseFTP() throws FtpException, LoginException {

		if (subComponentLogger.getLogger(SubComponent.Communication).isLoggable(Level.FINER)) {
			subComponentLogger.getLogger(SubComponent.Communication).finer("FTP Initialization Started.");
		}

		/* Based upon the connection type set the object. */
		if (ftpProperty.isStandardFtpRequired()) {
			// A new FTPObject is created on every initialisation, so an older session object is
			// not reused.
			ftpObject = new FTPObject("FTP", subComponentLogger);
		} else if (ftpProperty.isSFtpRequired()) {
			ftpObject = new FTPObject("SFTP", subComponentLogger);
		} else {
			/*
			 * Pick up simple ftp connection.
			 */
			subComponentLogger
					.getLogger(SubComponent.Communication)
					.warning(
							"During FTP Initialize:FAILED to determine the FTP connection type SFTP or FTP. Assuming simple FTP connection.");

			// If neither type is set, plain FTP is used.
			ftpObject = new FTPObject("FTP", subComponentLogger);
		}

		// Initialised before connecting, for every new session, and told whether an Alternate Host
		// is configured.
		counterHandler.initializeFTPDistributionCounter(activityName, ftpProperty.isAlternateFTP());

		/*
		 * Setup FTP connection. This call will connect to primary host or secondary host based upon availability of
		 * primary host. If it could not connect to any of the host then it will raise an exception.
		 */
		ftpConnection();

		/*
		 * Set the corresponding transfer mode (if the ftpProperty.isMode() returns false ascii mode else binary mode.
		 */
		if (!(ftpProperty.isMode())) {
			// isMode() false means ASCII, true means BINARY.
			ftpObject.setType(ASCII_MODE);
		} else {
			ftpObject.setType(BINARY_MODE);
		}

		if (subComponentLogger.getLogger(SubComponent.Communication).isLoggable(Level.FINER)) {
			subComponentLogger.getLogger(SubComponent.Communication).finer("FTP Initialization done successfully.");
		}

	}

	/**
	 * Changes the remote directory on the machine. If the directory does not exist, then it is created using the value
	 * form the Ftp Properties. Depending upon whether the Distributor is currently connecting to the Primary or
	 * Alternate Host, remote directory for primary/alternate host is used.
	 */
	public void createRemoteDirectory() throws ActivitySetupException {

		String strHostType = "";
		// The directory definition is resolved again on every call. A Date entry therefore gives
		// the current time, and a reconnect can land in a different directory than the one before.
		if (isPrimaryHost) {
			/*
			 * Get the remote directory from FTP properties.
			 */
			remDirName = getDirName(ftpProperty.getRemoteDirectory());
			strHostType = "Primary Host: " + ftpProperty.getHostName();
		} else {
			/*
			 * Get the remote directory defined for Alternate host from FTP properties.
			 */
			remDirName = getDirName(ftpProperty.getAlternateHostRemoteDirectory());
			strHostType = "Alternate Host: " + ftpProperty.getAlternateHost();
		}

		// cd is tried first so that an existing directory needs no create permission. The mkdir
		// branch runs only when cd fails and the create option is set.
		try {
			/*
			 * Changes to the resolved directory on the remote host.
			 */
			ftpObject.cd(remDirName);
		} catch (final FtpException f) {
			/*
			 * If resolved remote directory doesn't exist and "Create remote directory" check box is not ticked, then it
			 * gives an ActivitySetupException.
			 */
			if (!(ftpProperty.isCreateRemoteDirectory())) {
				throw new ActivitySetupException("Directory " + remDirName + " not present on " + strHostType);
			}

			try {
				/*
				 * Create the remote directory on the remote machine.
				 */
				ftpObject.mkdir(remDirName);

				if (subComponentLogger.getLogger(SubComponent.Communication).isLoggable(Level.FINER)) {
					subComponentLogger.getLogger(SubComponent.Communication).finer(
							"Remote Directory " + remDirName + " created on " + strHostType);
				}

				/*
				 * cd into the newly created directory.
				 */
				ftpObject.cd(remDirName);
			} catch (final FtpException e) {
				throw new ActivitySetupException("Could not create directory " + remDirName + " on " + strHostType);
			}
		}
	}

	/**
	 * A temp directory is created to check whether distributor has sufficient permission to create a directory on the
	 * remote host.
	 */
	private void checkPermissionsOnRemoteHost() throws ActivitySetupException {

		String tempDir = "";

		/*
		 * check whether the remote directory has a trailing / or not
		 */
		try {
			/*
			 * Create a temporary directory named "Temp" with the configured prefix/suffix. This will check whether the
			 * distributor has permission to create a directory.
			 */

			if (!(remDirName.substring(remDirName.length() - 1).equals("/"))) {
				tempDir = remDirName + "/" + getTempNameForFTP("Temp");
			} else {
				tempDir = remDirName + getTempNameForFTP("Temp");
			}
			ftpObject.mkdir(tempDir);
		} catch (final FtpException f) {
			throw new ActivitySetupException(
					"You do not have the required permissions on the Remote directory [" + remDirName
							+ "]. Exception Cause :" + f.getMessage());
		}
		/*
		 * Delete the temp directory created.
		 */
		try {
			// A failed delete is only logged and the probe directory is left behind. The
			// permission check itself has already passed at this point.
			ftpObject.delete(tempDir);
		} catch (final FtpException e) {

			subComponentLogger.getLogger(SubComponent.Communication).severe(e.getMessage());

		}
	}

	/**
	 * Closes the current FTP connection, if any.
	 */
	public void disconnectFTPConnection() {
		/* Switch off the FTP connection. */
		if (ftpObject != null) {
			// This is also called before a fallback after a failed primary login, so bye() may be
			// sent on a session that never fully opened. Failures are only logged.
			try {
				ftpObject.bye();
				if (subComponentLogger.getLogger(SubComponent.Communication).isLoggable(Level.FINER)) {
					subComponentLogger.getLogger(SubComponent.Communication).finer(
							"FTP Connection released successfully.");
				}
			} catch (final FtpException f) {
				subComponentLogger.getLogger(SubComponent.Communication).severe(f.getMessage());
			}
		}
	}

	/**
	 * This method sets up the FTP connection. It first tries to connect to the Primary Host. In case it fails to do so
	 * for the specified number of retries it tries to connect to the Alternate Host. The Complete Distribution Failure
	 * notification is raised when a connection to the Primary Host cannot be established and there is no Alternate Host
	 * defined. The Partial Distribution Failure notification is ceased once a connection to the Primary Host is made.
	 */
	private void ftpConnection() throws FtpException, LoginException {
		int noRetries = 0;

		// Each pass makes one connection attempt to the Primary Host. With retries = 3 and a retry
		// interval of 5, there are at most 4 attempts and 3 sleeps of 5000 ms. After that the code
		// moves to the Alternate Host, or throws if none is defined.
		while (true) {
			try {

				try {
					/*
					 * Try to connect to the Primary Host.
					 */
					ftpObject.connect(ftpProperty.getHostName(), ftpProperty.getPortNumber(),
							ftpProperty.getLoginName(), ftpProperty.getLoginPassword(), ftpProperty.getTimeOutValue(),
							subComponentLogger);

				} catch (final LoginException e) {
					// Only a LoginException whose message contains "Invalid Login" moves to the
					// Alternate Host, and it does so at once, without using the retry count. Any
					// other LoginException is wrapped and rethrown. Retries apply only to
					// FtpException.
					disconnectFTPConnection();
					if (e.getMessage().contains("Invalid Login") && (ftpProperty.isAlternateFTP())) {
						connectToAlternateHost();
						return;
					} else {

						subComponentLogger
								.getLogger(SubComponent.Communication)
								.log(Level.SEVERE,
										"Could not connect to the Primary Host '" + ftpProperty.getHostName() + "'. "
												+ e.getMessage(), e);

						throw new LoginException("Could not connect to the Primary Host '"
								+ ftpProperty.getHostName() + "'. " + e.getMessage());

					}
				}
				// Cease if any FTP Alarm Present.
				ceaseNotification(COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION,
						"It is possible to distribute files since Primary Host is available.");
				ceaseNotification(PARTIAL_DISTRIBUTION_FAILURE_NOTIFICATION,
						"Primary Host is now available and Alternate Host defined.");

				/*
				 * Successfully connected to Primary Host. Make <isPrimaryHost> true.
				 */
				isPrimaryHost = true;
				if (subComponentLogger.getLogger(SubComponent.Communication).isLoggable(Level.FINER)) {
					subComponentLogger.getLogger(SubComponent.Communication).finer(
							"Connected successfully to Host " + ftpProperty.getHostName());
				}
				return;
			} catch (final FtpException e) {
				/* Get the constraints. */
				final int retryInterval = ftpProperty.getRetryInterval() * 1000;
				noRetries++;
				try {

					if (noRetries <= ftpProperty.getRetries()) {
						if (subComponentLogger.getLogger(SubComponent.Communication).isLoggable(Level.FINER)) {
							subComponentLogger.getLogger(SubComponent.Communication).finer(
									"Could not connect to Host " + ftpProperty.getHostName()
											+ ". Trying to Re-connect.");
						}
						Thread.sleep(retryInterval);
					}

				} catch (final InterruptedException e1) {
					subComponentLogger.getLogger(SubComponent.Communication).warning(
							"Thread Interrupted. Therefore Exiting");
					Thread.currentThread().interrupt();
					throw new FtpException("Thread Interrupted. Therefore Exiting");
				}
				// This is reached on the same pass that skipped the sleep, so there is no wait
				// between the last failed attempt and the switch or the throw.
				if (noRetries > ftpProperty.getRetries()) {
					final String ftpErrorMessage = "Could not connect to the Host ";
					subComponentLogger.getLogger(SubComponent.Communication).severe(
							ftpErrorMessage + ftpProperty.getHostName());

					if (ftpProperty.isAlternateFTP()) {
						/*
						 * Distributor could not connect to the Primary Host in the configured number of retries.
						 * Therefore now the distributor will connect to the Alternate Host.
						 */
						connectToAlternateHost();
						return;
					}
					subComponentLogger
							.getLogger(SubComponent.Communication)
							.severe(
									ftpErrorMessage
											+ ". It is not possible to distribute files since the Primary Host is unreachable and Alternate Host is not defined.");

					throw new FtpException(
							ftpErrorMessage
									+ ". It is not possible to distribute files since the Primary Host is unreachable and Alternate Host is not defined.");
				}
			}
		}

	}

	/**
	 * Builds the remote directory name from its configured definition.
	 * 
	 * @param dirName
	 *            A string of semicolon separated entries (Fixed, Separator or Date) defining the directory.
	 * @return The resolved directory name, used as the remote directory name while FTPing the files.
	 */
	private String getDirName(final String dirName) {
		String targetName = "";

		/*
		 * Split the entries based on SEMICOLON
		 */
		StringTokenizer token = new StringTokenizer(dirName, SEMICOLON, false);

		/*
		 * For each entry obtained, split it further based on EQUALS to check for file name attributes
		 */
		while (token.hasMoreTokens()) {
			// Entries look like "Fixed=/data;Separator=/;Date=yyyyMMdd", and their parts are
			// joined in order. The type is matched case-insensitively after trimming. Any text
			// after a second '=' in an entry is ignored.
			final String entry = token.nextToken();
			final StringTokenizer subToken = new StringTokenizer(entry, EQUALS, false);
			while (subToken.hasMoreTokens()) {
				// When a part is not a known type, the loop tries the next part of the same entry
				// as a type. An entry with a known type but no value makes nextToken throw
				// NoSuchElementException.
				final String type = subToken.nextToken();

				/*
				 * Check whether the string token represents a Fixed text or Date
				 */
				if ("Fixed".equalsIgnoreCase(type.trim()) || "Separator".equalsIgnoreCase(type.trim())) {
					targetName += FilePathResolver.getPath(subToken.nextToken());
					break;
				} else if ("Date".equalsIgnoreCase(type.trim())) {
					targetName += getDate(subToken.nextToken());
					break;

				}
			}
		}

		return targetName;
	}

	/**
	 * This method builds the temporary file's name with the specified prefix and suffix (if any) before being FTP'd.
	 * 
	 * @param tmpFileName
	 *            The Temporary FileName.
	 */
	public String getTempNameForFTP(String tmpFileName) {

		/*
		 * Return the name unchanged if no prefix/suffix is configured.
		 */
		if ((ftpProperty.getTempFileNameAppendValue().length()) == 0) {
			// An empty append value means no temporary name. ftpDistribute uses the same length
			// test to decide whether to rename.
			return tmpFileName;
		}

		/*
		 * Tokenized string based on the value specified in the config file.
		 */
		StringTokenizer tokenOfConfig = null;
		tokenOfConfig = new StringTokenizer(ftpProperty.getTempFileNameAppendValue(), SEMICOLON, false);
		String type = "";
		String value = "";

		while (tokenOfConfig.hasMoreTokens()) {
			final StringTokenizer token = new StringTokenizer(tokenOfConfig.nextToken(), EQUALS, false);
			// Entries that do not split into exactly "type=value" are skipped with a warning, not
			// treated as errors.
			if (token.countTokens() != 2) {
				subComponentLogger
						.getLogger(SubComponent.Workflow)
						.warning(
								"File Distributor : FTP Configuration : Temporary Filename (Suffix/Prefix) Format not complete, would skip things not understandable.");
				continue;
			}

			type = token.nextToken();
			value = token.nextToken();

			/*
			 * Compares the token's value.If the token contains Prefix, then prepends it with the tmpFileName.
			 */
			if (type.compareToIgnoreCase(STRING_PREFIX) == 0) {
				// Entries are applied in order, so a later Prefix goes outside an earlier one.
				// "Prefix=a;Prefix=b" on "f" gives "baf", and "Prefix=tmp_;Suffix=.part" on
				// "data.csv" gives "tmp_data.csv.part".
				tmpFileName = value + tmpFileName;

				/*
				 * Compares the token's value.If the token contains Suffix, then appends it with the tmpFileName.
				 */
			} else if (type.compareToIgnoreCase(STRING_SUFFIX) == 0) {
				tmpFileName = tmpFileName + value;
			} else {
				subComponentLogger
						.getLogger(SubComponent.Workflow)
						.warning(
								"File Distributor : FTP Configuration : Temporary Filename Format supports Suffix or Prefix definition. Not Processing :"
										+ type);
			}
		}

		/*
		 * Returns the string after appending prefix/suffix.
		 */
		return tmpFileName;
	}

	/**
	 * This method connects to the Alternate Host using the Alternate Host credentials from the FTP properties. Once a
	 * connection is established, the Partial Distribution Failure notification is raised. It also removes the Complete
	 * Distribution Failure notification raised previously.
	 */
	public void connectToAlternateHost() throws FtpException, LoginException {

		try {
			// If this throws, isPrimaryHost and the notification flags are left unchanged.
			ftpObject.connect(ftpProperty.getAlternateHost(), ftpProperty.getAlternateHostPortNumber(), ftpProperty
					.getAlternateHostLoginName(), ftpProperty.getAlternateHostLoginPassword(), ftpProperty
					.getTimeOutValue(), subComponentLogger);
			if (subComponentLogger.getLogger(SubComponent.Communication).isLoggable(Level.FINER)) {
				subComponentLogger.getLogger(SubComponent.Communication).finer(
						"Connected successfully to Alternate Host " + ftpProperty.getAlternateHost());
			}
		} catch (final LoginException e) {
			subComponentLogger.getLogger(SubComponent.Communication).severe(
					"Login failed while connecting to Alternate Host '" + ftpProperty.getAlternateHost() + "'. "
							+ e.getMessage());
			throw new LoginException("Login failed while connecting to Alternate Host '"
					+ ftpProperty.getAlternateHost() + "'. " + e.getMessage());

		}
		/*
		 * Raise notification for Partial FTP failure, since distributor is not connected to the Primary Host.
		 */
		raiseNotification(PARTIAL_DISTRIBUTION_FAILURE_NOTIFICATION, ftpProperty.getHostName());

		/*
		 * As Alternate Host is defined and the Distributor has successfully connected to it, Complete Distribution
		 * Failure can be ceased.
		 */
		ceaseNotification(COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION,
				"It is possible to distribute the files on the Alternate Host.");
		/*
		 * Status of isPrimaryHost is made false as it is connected to Alternate Host.
		 */
		isPrimaryHost = false;
	}

	/**
	 * Transfers the passed file to the remote directory. If the transfer to the Primary Host fails then it will try to
	 * transfer the file to the Alternate Host. If the Distributor is currently transferring files to the Alternate Host
	 * and the transfer fails, an FtpException with the original cause is thrown.
	 * 
	 * @param file
	 *            The file to be transferred.
	 */
	public void ftpDistribute(final File file) throws FtpException, LoginException {

		if (subComponentLogger.getLogger(SubComponent.Communication).isLoggable(Level.FINER)) {
			subComponentLogger.getLogger(SubComponent.Communication).finer(
					"FTP is Configured in Distributor, Trying to ftp file :" + file.getAbsolutePath());
		}

		/* Get temporary name for Ftp. */
		final String tmpName = getTempNameForFTP(file.getName());
		try {
			/*
			 * Try to transfer file to the remote directory.
			 */
			ftpObject.put(file.getAbsolutePath(), tmpName);

			// The counter follows the host the session is on now, which may already be the
			// Alternate Host after an earlier switch.
			if (isPrimaryHost) {
				counterHandler.increasePrimaryFTPCount();
			} else {
				counterHandler.increaseSecondaryFTPCount();
			}

		} catch (final FtpException e) {
			subComponentLogger.getLogger(SubComponent.Communication).warning(
					"Could not transfer the file on the Prinmary Host [" + ftpProperty.getHostName() + "]. Cause: "
							+ e.getMessage());
			// If the session is already on the Alternate Host, switchToAlternateHost throws an
			// FtpException with the put failure's message, so no second attempt is made. A failure
			// of the retried put itself propagates unchanged.
			try {
				/*
				 * Switches to Alternate Host.
				 */
				switchToAlternateHost(e);
				/*
				 * Create/Change the remote directory def in alternate host.
				 */

				createRemoteDirectory();

				/*
				 * Retry to transfer the file on the remote directory on Alternate Host.
				 */
				ftpObject.put(file.getAbsolutePath(), tmpName);
				counterHandler.increaseSecondaryFTPCount();

			} catch (final ActivitySetupException e1) {
				throw new FtpException(e1.getMessage());
			}
			if (subComponentLogger.getLogger(SubComponent.Communication).isLoggable(Level.FINER)) {
				subComponentLogger.getLogger(SubComponent.Communication).finer(
						"Successfully transferred the file (" + file.getAbsolutePath() + ")"
								+ "on Target Machine as :" + tmpName);
			}
		}

		/*
		 * Rename back to the original name only if a temporary prefix/suffix is configured.
		 */
		if ((ftpProperty.getTempFileNameAppendValue().length()) != 0) {
			if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
				subComponentLogger
						.getLogger(SubComponent.Workflow)
						.finer(
								"Since renaming was done for ftp, therefore setting back the original name after completion.");
			}

			// The file gets its final name only after put has returned. The rename runs in
			// whichever host's directory the put succeeded in.
			ftpObject.rename(tmpName, file.getName());
		}

	}

	/**
	 * Changes the FTP connection to the Alternate Host. Connecting to the Alternate Host raises the Partial
	 * Distribution Failure notification and ceases the Complete Distribution Failure notification.
	 * 
	 * @param e
	 * @throws FtpException
	 */
	private void switchToAlternateHost(final Exception e) throws FtpException, LoginException {
		/*
		 * If the Distributor was currently transferring files to the Primary Host.
		 */
		if (isPrimaryHost) {
			/*
			 * Disconnect from the Primary Host.
			 */
			disconnectFTPConnection();
			/*
			 * Get ftp object for alternate host If Alternate properties are identified.
			 */
			if (ftpProperty.isAlternateFTP()) {
				if (subComponentLogger.getLogger(SubComponent.Communication).isLoggable(Level.FINER)) {
					subComponentLogger.getLogger(SubComponent.Communication).finer(
							"FTP Initialization for Alternate Host Started.");
				}

				/* Based upon the connection type set the object. */
				if (ftpProperty.isStandardFtpRequired()) {
					// A new FTPObject is created for the Alternate Host. If neither connection
					// type is set, the disconnected object from the Primary Host is kept.
					ftpObject = new FTPObject("FTP", subComponentLogger);
				} else if (ftpProperty.isSFtpRequired()) {
					ftpObject = new FTPObject("SFTP", subComponentLogger);
				}

				/*
				 * Change the FTP connection over to the Alternate Host.
				 */
				connectToAlternateHost();
				/*
				 * Set the transfer mode of the FTP connection: ASCII when mode is false, otherwise binary.
				 */
				if (!(ftpProperty.isMode())) {
					// The transfer mode is set again because it belongs to the new connection; it
					// does not carry over from the primary session.
					ftpObject.setType(ASCII_MODE);
				} else {
					ftpObject.setType(BINARY_MODE);
				}

			} else {
				/*
				 * No Alternate Host defined. So the transfer will be halted.
				 */
				throw new FtpException(e.getMessage());
			}
		} else {
			/*
			 * Already connected to the Alternate Host. So the transfer will be halted.
			 */
			throw new FtpException(e.getMessage());
		}
	}

	/**
	 * This method uses a boolean flag to keep track of whether a notification is currently raised and ceases the
	 * notification accordingly.
	 * 
	 * @param localNotificationId
	 *            Notification that needs to be ceased.
	 * @param message
	 *            Message that needs to be logged and sent.
	 */
	private void ceaseNotification(final String localNotificationId, final String message) {
		/*
		 * Cease Complete Distribution Failure Notification.
		 */
		if ((localNotificationId.compareToIgnoreCase(COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION) == 0)
				&& (comDistFailureFlag)) {
			final int notificationID = NotificationId.getNotificationId("COMPLETE_DISTRIBUTION_FAILURE_CEASE");
			Services.notify(activityName, notificationID, message, "");

			if (subComponentLogger.getLogger(SubComponent.Communication).isLoggable(Level.FINER)) {
				subComponentLogger.getLogger(SubComponent.Communication)
						.finer("Complete Distribution failure ceased:" + message);
			}
			comDistFailureFlag = false;

		}

		/*
		 * Cease Partial Distribution Failure Notification.
		 */
		if ((localNotificationId.compareToIgnoreCase(PARTIAL_DISTRIBUTION_FAILURE_NOTIFICATION) == 0)
				&& (partialDistFailureFlag)) {
			final int notificationID = NotificationId.getNotificationId("PARTIAL_DISTRIBUTION_FAILURE_CEASE");
			Services.notify(activityName, notificationID, message, "");

			if (subComponentLogger.getLogger(SubComponent.Communication).isLoggable(Level.FINER)) {
				subComponentLogger.getLogger(SubComponent.Communication)
						.finer("Partial Distribution failure ceased:" + message);
			}
			partialDistFailureFlag = false;

		}
	}

	/**
	 * This method raises a notification and sets a boolean flag to keep track of whether a notification is currently
	 * raised.
	 * 
	 * @param localNotificationId
	 *            Notification that needs to be raised.
	 * @param message
	 *            Message that needs to be logged and sent.
	 */
	public void raiseNotification(final String localNotificationId, final String message) {
		/*
		 * Raise Complete Distribution Failure notification.
		 */
		if (localNotificationId.compareToIgnoreCase(COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION) == 0) {
			// Unlike cease, raise does not check the flag, so each call sends a notification.
			final int notificationID = NotificationId.getNotificationId("COMPLETE_DISTRIBUTION_FAILURE");
			Services.notify(activityName, notificationID, message, "");

			subComponentLogger.getLogger(SubComponent.Communication).severe("Complete Distribution failure :" + message);
			comDistFailureFlag = true;
		}

		/*
		 * Raise Partial Distribution Failure notification.
		 */
		if (localNotificationId.compareToIgnoreCase(PARTIAL_DISTRIBUTION_FAILURE_NOTIFICATION) == 0) {
			final int notificationID = NotificationId.getNotificationId("PARTIAL_DISTRIBUTION_FAILURE");
			Services.notify(activityName, notificationID, message, "");

			subComponentLogger.getLogger(SubComponent.Communication).severe("Partial Distribution failure :" + message);
			partialDistFailureFlag = true;
		}
	}

	/**
	 * Returns the current date in the specified format.
	 * 
	 * @param str
	 *            The date format pattern.
	 */
	private static String getDate(final String str) {
		// A formatter is built per call; the pattern comes straight from the directory definition.
		final SimpleDateFormat formatter = new SimpleDateFormat(str);
		final Date now = new Date();
		return formatter.format(now);

	}
}
