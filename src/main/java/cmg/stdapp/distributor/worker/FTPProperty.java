/*
 * Holds FTP distribution settings as plain fields with a getter and setter for each and no checks,
 * defaults beyond Java's zero, false and null, or links between fields. It covers the primary
 * host, an alternate host with its own port, login and remote directory, timeouts, retry values
 * and flags choosing standard FTP or SFTP.
 */
package cmg.stdapp.distributor.worker;

public class FTPProperty {

	/**
	 * Kept as a String, unlike the int STANDALONE_FTP and STANDARD_FTP constants in
	 * DistributorWorker; no conversion between the two happens here.
	 */
	private String ftpType;
	private boolean mode;
	private String remoteDirectory;
	/**
	 * Nothing here copies primary values into the alternate-host fields, so each alternate setting
	 * must be set on its own.
	 */
	private String alternateHostRemoteDirectory;
	private String alternateHost;
	private boolean createRemoteDirectory;
	private int portNumber;
	private String loginName;
	/**
	 * Kept and returned exactly as set, with no masking or encoding in this class.
	 */
	private String loginPassword;
	/**
	 * No unit is fixed here; the code that reads this value decides how it is applied.
	 */
	private int timeOutValue;
	private boolean isAlternateFTP;
	/**
	 * Stored as given with no range check, so zero or negative values pass through unchanged.
	 */
	private int retryInterval;
	private int retries;
	private String tempFileNameAppendValue;
	private int alternateHostPortNumber;
	private String alternateHostLoginName;
	private String alternateHostLoginPassword;
	/**
	 * Set independently of sFtpRequired; nothing here stops both flags being true or both being
	 * false.
	 */
	private boolean standardFtpRequired;
	private boolean sFtpRequired;
	private String hostName;

	public boolean isStandardFtpRequired() {
		return standardFtpRequired;
	}

	public void setStandardFtpRequired(boolean standardFtpRequired) {
		this.standardFtpRequired = standardFtpRequired;
	}

	public boolean isSFtpRequired() {
		return sFtpRequired;
	}

	/**
	 * The parameter name omits the S, but it sets sFtpRequired.
	 */
	public void setSFtpRequired(boolean ftpRequired) {
		sFtpRequired = ftpRequired;
	}

	public String getAlternateHostLoginPassword() {
		return alternateHostLoginPassword;
	}

	public void setAlternateHostLoginPassword(String alternateHostLoginPassword) {
		this.alternateHostLoginPassword = alternateHostLoginPassword;
	}

	public String getAlternateHostLoginName() {
		return alternateHostLoginName;
	}

	public void setAlternateHostLoginName(String alternateHostLoginName) {
		this.alternateHostLoginName = alternateHostLoginName;
	}

	public int getAlternateHostPortNumber() {
		return alternateHostPortNumber;
	}

	public void setAlternateHostPortNumber(int alternateHostPortNumber) {
		this.alternateHostPortNumber = alternateHostPortNumber;
	}

	public String getTempFileNameAppendValue() {
		return tempFileNameAppendValue;
	}

	public void setTempFileNameAppendValue(String tempFileNameAppendValue) {
		this.tempFileNameAppendValue = tempFileNameAppendValue;
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public int getRetryInterval() {
		return retryInterval;
	}

	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}

	public boolean isAlternateFTP() {
		return isAlternateFTP;
	}

	/**
	 * Breaks the usual bean pattern, since the getter is isAlternateFTP() and this setter is not
	 * named setIsAlternateFTP.
	 */
	public void setAlternateFTP(boolean isAlternateFTP) {
		this.isAlternateFTP = isAlternateFTP;
	}

	public int getTimeOutValue() {
		return timeOutValue;
	}

	public void setTimeOutValue(int timeOutValue) {
		this.timeOutValue = timeOutValue;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public boolean isCreateRemoteDirectory() {
		return createRemoteDirectory;
	}

	public void setCreateRemoteDirectory(boolean createRemoteDirectory) {
		this.createRemoteDirectory = createRemoteDirectory;
	}

	public String getAlternateHost() {
		return alternateHost;
	}

	public void setAlternateHost(String alternateHost) {
		this.alternateHost = alternateHost;
	}

	public String getAlternateHostRemoteDirectory() {
		return alternateHostRemoteDirectory;
	}

	public void setAlternateHostRemoteDirectory(String alternateHostRemoteDirectory) {
		this.alternateHostRemoteDirectory = alternateHostRemoteDirectory;
	}

	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	public void setRemoteDirectory(String remoteDirectory) {
		this.remoteDirectory = remoteDirectory;
	}

	public boolean isMode() {
		return mode;
	}

	public void setMode(boolean mode) {
		this.mode = mode;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getFtpType() {
		return ftpType;
	}

	public void setFtpType(String ftpType) {
		this.ftpType = ftpType;
	}

}
