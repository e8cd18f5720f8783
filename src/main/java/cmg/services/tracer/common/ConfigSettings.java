/*
 * Serializable holder for one configuration: its id, name, revision and time, the raw
 * configuration file bytes, and product, online revision, server and description values. The full
 * constructor sets every field. The empty one leaves numbers at 0 and references at null until the
 * setters fill some of them.
 */
package cmg.services.tracer.common;

import java.io.Serializable;

public class ConfigSettings implements Serializable
{
	private int configId;  // configuration ID 
	private String configName; // Name of one configuration
	private long configRev; // Rev of the configuration
	private long configTime; // Timestamp of the revision for the document
	private byte[] configFile; 
	
	private String prodNo;
	private int onlineRev;
	private String serverName;
	private String desc;
	
	public ConfigSettings( int configId,String configName, long configRev, long configTime, byte[] configFile,
						String prodNo, int onlineRev, String serverName, String desc )
	{
		this.configId = configId;
		
		this.configName = configName;
		this.configRev = configRev;
		this.configTime = configTime;
		
		this.prodNo = prodNo;
		this.onlineRev = onlineRev;
		this.serverName = serverName;
		this.desc = desc;
		
		// The array is stored by reference, not copied, and getConfigFile returns that same array,
		// so changes to it on either side show through this object.
		this.configFile = configFile;
	}
	
	public ConfigSettings()
	{
		
	}
	
	/**
	 * Only this accessor is synchronized; setConfigId and the other methods take no lock.
	 */
	public synchronized int getConfigId()
	{
		return this.configId;
	}
	public void setConfigId( int configId )
	{
		this.configId = configId;
	}
	
	public void setProdNo( String prodNo)
	{
		this.prodNo = prodNo;
	}
	
	public void setOnlineRev( int onlineRev )
	{
		this.onlineRev = onlineRev;
	}
	
	public String getConfigName()
	{
		return this.configName;
	}
	
	public long getConfigRev()
	{
		return this.configRev;
	}
	
	public long getConfigTime()
	{
		return this.configTime;
	}
	
	public String getProdNo()
	{
		return this.prodNo;
	}
	
	public int getOnlineRev()
	{
		return this.onlineRev;
	}
	
	public String getServerName()
	{
		return this.serverName;
	}
	
	public String getDesc()
	{
		return this.desc;
	}
	
	public byte[] getConfigFile() {
		return configFile;
	}

	public void setConfigName(String name){
		configName = name;
	}

	public void setServerName( String serverName)
	{
		this.serverName = serverName;
	}

	
}
