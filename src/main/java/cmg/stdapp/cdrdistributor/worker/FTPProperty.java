/*
 * Plain mutable holder of settings, each field having one getter and one setter that store and
 * return the value unchanged, with no validation or defaults.
 */
package cmg.stdapp.cdrdistributor.worker;

public class FTPProperty {

	/**
	 * Unset fields keep Java defaults: null strings, 0 ints and false booleans, so an unset port
	 * can't be told apart from port 0.
	 */
	private String ftpType;
	private boolean mode;
	private String remoteDirectory;
	private String alternateHostRemoteDirectory;
	private String alternateHost;
	private boolean createRemoteDirectory;
	private int portNumber;
	private String loginName;
	private String loginPassword;
	private int timeOutValue;
	/**
	 * The field starts with "is" but its accessors drop it, so JavaBeans introspection sees the
	 * property "alternateFTP".
	 */
	private boolean isAlternateFTP;
	private int retryInterval;
	private int retries;
	private String tempFileNameAppendValue;
	private int alternateHostPortNumber;
	private String alternateHostLoginName;
	private String alternateHostLoginPassword;
	private boolean standardFtpRequired;
	/**
	 * Kept apart from standardFtpRequired; nothing here stops both flags being true or both false.
	 */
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
	 * Since the accessor name starts with two capitals, JavaBeans decapitalization keeps the
	 * property name "SFtpRequired", which matters for reflection-based binding.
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
