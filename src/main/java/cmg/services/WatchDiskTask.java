package cmg.services;

import cmg.util.SchedulableTask;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.profiles.DiskWatcherProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The task checks disk usage. State and notifications are changed depending on actual disk usage.
 * Takes its parameters from online configuration profile. If the disk usage reaches the stop level,
 * a notification is raised and all configurations are stopped.
 */
public class WatchDiskTask extends SchedulableTask
{
	/**
	 * Milliseconds between runs. Each run plans the next one 15 s after it finishes.
	 */
	private static final int WATCH_PERIOD = 15000;
	
	/**
	 * Column indices into each row of the profile matrix: mount directory, warning level, stop
	 * level. Every row needs at least three cells.
	 */
	private static final int MOUNT_DIR_COLUMN = 0;
	private static final int WARNING_LEVEL_COLUMN = 1;
	private static final int STOP_LEVEL_COLUMN = 2;
	
	private long execTime;
	
	private List<VolumeDataHolder> volumes = new ArrayList<VolumeDataHolder>();
	private boolean profileInitialized = false;
	
	private List<String> theWarnings = new ArrayList<String>();
	private List<String> theErrors = new ArrayList<String>();
	
	private ConfigurableNode myNode;
	private NodeConfiguration myConfig;
	private Logger myLogger;
	
	/**
	 * @return the configuration
	 */
	public NodeConfiguration getMyConfig() {
		return myConfig;
	}

	/**
	 * @param config the configuration to set
	 */
	public void setMyConfig(NodeConfiguration config) {
		this.myConfig = config;
	}

	/**
	 * creates the new watch disk task.
	 * 
	 * @param node - the node the updates are applied to.
	 * @param config - the configuration (which is online node configuration)
	 */
	public WatchDiskTask(ConfigurableNode node, NodeConfiguration config)
	{
		myNode = node;
		myConfig = config;
		// The first run is planned one full period after construction.
		execTime = System.currentTimeMillis() + WATCH_PERIOD;
		myLogger = LoggerFactory.createLogger( "module.Services.Disk Watcher");
	}

	/**
	 * executes the task.
	 */
	public final void execute()
	{
		try
		{
			// The profile is reread on every run, so a configuration given through setMyConfig or
			// updateProfile applies from the next run. Any failure here, including one bad rule
			// row, skips the check of every volume.
			DiskWatcherProfile profile = myConfig.getProfile(DiskWatcherProfile.class);
			loadRules( profile.diskWatcherProperties.getMatrixValue() );
		}
		catch( Exception e)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Cannot check disk usage, Error: ").append( e.toString() ).append( '\n');
			for( StackTraceElement st: e.getStackTrace() )
			{
				sb.append("  at ").append( st.toString() ).append( '\n');
			}
			myLogger.severe( sb.toString() );
			
			return;
		}
		
		for( VolumeDataHolder volumeData: volumes )
		{
			String volumePath = volumeData.getPath();
			
			// -1 marks a path whose total space reads as zero, which File reports when the path
			// names no partition.
			long usedDiskSpace = -1;
			try
			{
				usedDiskSpace = getPercentageUsageDiskInfo( volumePath );
			}
			catch( Exception e )
			{
				StringBuilder sb = new StringBuilder();
				sb.append("Cannot get information about disk usage for mount directory ").append( volumePath );
				sb.append("\nCheck manually disk usage on your system. ").append( e.toString() ).append( '\n');
				for( StackTraceElement st: e.getStackTrace() )
				{
					sb.append("  at ").append( st.toString() ).append( '\n');
				}
				myLogger.severe( sb.toString() );
				continue;
			}			
			
			if( usedDiskSpace == -1 )
			{
				myLogger.warning( "Mount directory " + volumePath + " not found" );
			}
			else if ( usedDiskSpace == -2 )
			{
				myLogger.warning( "IO operation interrupted when checking mount directory " + volumePath );
			}
			else
			{
				// The warning band is warning <= usage < stop. theWarnings and theErrors hold
				// paths compared with equals, so each volume raises its warning once until it
				// drops below the warning level.
				if( usedDiskSpace >= volumeData.getWarningLevel() && usedDiskSpace < volumeData.getStopLevel() )
				{
					if( ! theWarnings.contains( volumePath ) )
					{
						Services.notify( NotificationId.getNotificationId( "DISK_SIZE_WARNING" ), ( 100 - usedDiskSpace ) + "% left on " + volumePath );
						theWarnings.add( volumePath );
						myLogger.warning( "Only " + ( 100 - usedDiskSpace ) + "% disk space left on volume " + volumePath );
					}
					// DISK_FULL is one alarm shared by all volumes, so it ceases only when the
					// last volume leaves the stop band. Dropping from stop into the warning band
					// clears the error but keeps the warning.
					if( theErrors.contains( volumePath ) )
					{
						theErrors.remove( volumePath );
						if( theErrors.size() == 0 )
						{
							Services.notify( NotificationId.getNotificationId( "DISK_FULL_CEASE" ) );
						}
						if( myLogger.isLoggable( Level.FINER ) )
						{
							myLogger.log( Level.FINER, "Free disk space " + ( 100 - usedDiskSpace ) + "% on volume " + volumePath + ", disk-full alarm cleared.");
						}
					}
				}
				else if( usedDiskSpace >= volumeData.getStopLevel() )
				{					
					// A volume that jumps here straight from below warning is never added to
					// theWarnings.
					if( ! theErrors.contains( volumePath ) )
					{
						// Only the first volume to reach stop raises DISK_FULL. Later ones are
						// only logged.
						if( theErrors.size() == 0 )
						{
							Services.notify( NotificationId.getNotificationId( "DISK_FULL" ), ( 100 - usedDiskSpace ) + "% left on " + volumePath );
						}
						theErrors.add( volumePath );
						myLogger.severe( "Free disk space only " + ( 100 - usedDiskSpace ) + "% on volume " + volumePath + ", all configurations will be stopped now." );
					}
					
					try
					{
						// stopAll runs on every check while usage stays at or above stop, not only
						// on entry. A failure is logged and the loop goes on with the next volume.
						myNode.stopAll( false );
					}
					catch( Exception e)
					{
						StringBuilder sb = new StringBuilder();
						sb.append("Cannot stop configurations, ").append( e.toString() ).append( '\n');
						for( StackTraceElement st: e.getStackTrace() )
						{
							sb.append("  at ").append( st.toString() ).append( '\n');
						}
						myLogger.severe( sb.toString() );
					}
				}
				else // usage below warning level
				{
					// Below the warning level both markers are cleared. Each cease is sent only
					// when its list becomes empty.
					if( theWarnings.contains( volumePath ) )
					{
						theWarnings.remove( volumePath );
						if( theWarnings.size() == 0 )
						{
							Services.notify( NotificationId.getNotificationId( "DISK_SIZE_CEASE" ) );
						}
						if( myLogger.isLoggable( Level.FINER ) )
						{
							myLogger.log( Level.FINER, "Free disk space " + ( 100 - usedDiskSpace ) + "% on volume " + volumePath + ", low-disc warning cleared.");
						}
					}
					if( theErrors.contains( volumePath ) )
					{
						theErrors.remove( volumePath );
						if( theErrors.size() == 0 )
						{
							Services.notify( NotificationId.getNotificationId( "DISK_FULL_CEASE" ) );
						}
						if( myLogger.isLoggable( Level.FINER ) )
						{
							myLogger.log( Level.FINER, "Free disk space " + ( 100 - usedDiskSpace ) + "% on volume " + volumePath + ", disk-full alarm cleared.");
						}
					}
				}
			}
		}
		execTime = System.currentTimeMillis() + WATCH_PERIOD;
	}
	
	/**
	 * gets the next planned execution time: when the task is repeatable.
	 * 
	 * @return the plannedExecutionTime
	 */
	public long getNextPlannedExecTime()
	{
		return execTime;
	}
	
	/**
	 * loads the rules for disk watch (from the string representation).
	 * 
	 * @param ruleText the text to be converted to the rules
	 * @throws Exception if can't parse the rules
	 */
	private void loadRules(Object[][] ruleText) throws Exception
	{
		// Rebuilt on every run. theWarnings and theErrors are kept, so alarm state outlasts a
		// reload.
		volumes.clear();
		
		for( int i = 0; i < ruleText.length; i++ )
		{
			String volume = (String) ruleText[i][MOUNT_DIR_COLUMN];
			String warning = (String) ruleText[i][WARNING_LEVEL_COLUMN];
			String stop = (String) ruleText[i][STOP_LEVEL_COLUMN];
			
			// A row with all three cells null is skipped. Cells must be Strings or the cast
			// throws. Messages count rows from 1.
			if( volume != null || warning != null || stop != null)
			{
				if( volume == null && ( warning != null || stop != null ) )
				{
					throw new Exception( "Syntax error on row "  + ( i + 1 ) + ": Mount directory must be specifed if Warning/Stop Level values entered.");
				}
				else if( warning == null || stop == null)
				{							
					throw new Exception( "Syntax error on row "  + ( i + 1 ) + ": Both Warning- and Stop Level must be specified if Mount Dir value enetered" );
				} 
				else
				{
					try
					{
						// Levels are trimmed before parsing, so " 80 " gives 80. Warning is not
						// compared with stop; if warning >= stop, the warning band in execute is
						// empty.
						int warningLevel = Integer.parseInt( warning.trim() );
						int stopLevel = Integer.parseInt( stop.trim() );
						volumes.add( new VolumeDataHolder( volume, warningLevel, stopLevel) );
					}
					catch( NumberFormatException e)
					{
						// The first bad row aborts loading. Rows before it are already in volumes,
						// but execute returns without checking them.
						throw new Exception( "Syntax error on row "  + ( i + 1 ) + ": Warning and Stop Level must be numeric values. " + e);
					}
				}
			}
			else
			{
				continue;
			}
			
		}
		
	}
	
	/**
	 * Returns used space as a whole percentage from 0 to 100, or -1 when getTotalSpace returns 0.
	 * The free share is rounded before subtracting: 12.4 GB free of 100 GB gives round(12.4) = 12,
	 * so 88.
	 */
	private long getPercentageUsageDiskInfo(String volume) {
		File checkFile = new File( volume );	
		long freeSpace = checkFile.getFreeSpace();
		long totalSpace = checkFile.getTotalSpace();
		if( totalSpace == 0 ){
			return -1;
		}
		return 100 - Math.round(((double)freeSpace / (double)totalSpace)*100);
	}
	
	/** 
	 * stores information about specific volume.
	 */
	private class VolumeDataHolder
	{
		private String myPath;
		private int myWarningLevel;
		private int myStopLevel;
		
		public VolumeDataHolder( String path, int warningLevel, int stopLevel )
		{			
			myPath = path;
			myWarningLevel = warningLevel;
			myStopLevel = stopLevel;					
		}

		/**
		 * gets the path to the volume.
		 * 
		 * @return the path
		 */
		public String getPath()
		{
			return myPath;
		}

		/**
		 * returns the warning level (percentage value) if disk usage exceeds this value WARNING alarm will be raised.
		 * 
		 * @return the warningLevel
		 */
		public int getWarningLevel()
		{
			return myWarningLevel;
		}

		/**
		 * returns the stop level (percentage value) if disk usage exceeds this value ERROR alarm will be raised and as well all the configurations
		 * will be stopped.
		 * 
		 * @return the stopLevel
		 */
		public int getStopLevel()
		{
			return myStopLevel;
		}
	}

	/**
	 * operation to perform if the NodeConfiguration is received (when the
	 * configuration is updated and accepted.
	 * 
	 * @param config
	 *            the updated node configuration.
	 */
	public void updateProfile(NodeConfiguration config) {
		// execute reads the profile from myConfig on every run, so the new configuration applies
		// from the next run.
		myConfig = config;
		profileInitialized = false;
	}
}
