package cmg.services;

import cmg.util.SchedulableTask;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.profiles.MemoryWatcherProfile;

import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Watch Memory task. 
 * 
 */
public class WatchMemoryTask extends SchedulableTask
{
	/**
	 * Check periods in ms: 10 s normally, 5 s above lowLevel, 1.5 s above midLevel (see
	 * setNextPlannedExecTime).
	 */
	private static final int WATCH_MEMORY_PERIOD = 10000;
	private static final int WATCH_MEMORY_PERIOD_WHEN_CRITICAL = 1500;
	private static final int WATCH_MEMORY_PERIOD_WHEN_APPROACHING_CRITICAL = 5000;
	
	/**
	 * Gap in percentage points between the stop, mid and low levels.
	 */
	private static final int DIFFERENCE_OF_LEVEL = 5;
	
	/**
	 * At most two decimals in messages, so 12.3456 prints as "12.35".
	 */
	private static final DecimalFormat dformat = new DecimalFormat( "#.##" );
	private long maxMemory = 0;
	
	private long execTime;
	
	/**
	 * These flags keep each alarm from being sent again on every run. Each is reset when usage
	 * falls back under its level.
	 */
	private boolean isLowMemoryNotified = false;
	private boolean isOutOfMemoryNotified = false;
	
	private ConfigurableNodeImpl myNode;
	private Logger myLogger;
	private Level myLogLevel = Level.FINER;
	private NodeConfiguration myConfig;

	/**
	 * @return the myConfiguration
	 */
	public NodeConfiguration getMyConfig() 
	{
		return myConfig;
	}

	/**
	 * @param config the configuration to set
	 */
	public void setMyConfig(NodeConfiguration config) 
	{
		this.myConfig = config;
	}
	
	private int warningLevel = 0;	
	private int stopLevel = 0;	
	private int midLevel = 0;	
	private int lowLevel = 0;		
	private float free;
	private float total;
	
	private static final int TERMINATED_BY_OOM = 20;
	
	private boolean profileInitialized = false;
	
	/**
	 * constructor for the memory watch task.
	 * 
	 * @param node the node where the memory should be controlled (actually ServerService)
	 * @param config the configuration to be used for accessing the rules for memory watcher.
	 */
	public WatchMemoryTask( ConfigurableNodeImpl node, NodeConfiguration config )
	{
		myConfig = config;
		myNode = node;
		execTime = System.currentTimeMillis() + WATCH_MEMORY_PERIOD;	
		
		// Read once. The heap ceiling is the denominator of every percentage, so usage is measured
		// against the maximum heap, not the heap allocated so far.
		maxMemory = Runtime.getRuntime().maxMemory();
		
		myLogger = LoggerFactory.createLogger( "module.Services.Memory Watcher" );
		if(myLogger.isLoggable(myLogLevel)) {
			myLogger.log(myLogLevel, "Memory Watcher created. Maximum memory for JVM is set to: "+ maxMemory + " bytes." );
		}
	}

	public final void execute()
	{					
		try
		{
			MemoryWatcherProfile profile = myConfig.getProfile(MemoryWatcherProfile.class);			
			warningLevel = profile.warning.getIntValue();									
			stopLevel = profile.stop.getIntValue();
		}
		catch( Exception e )
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Cannot check memory usage, Error: ").append( e.toString() ).append( '\n');
			for( StackTraceElement st: e.getStackTrace() )
			{
				sb.append("  at ").append( st.toString() ).append( '\n');
			}
			myLogger.severe( sb.toString() );
			
			return;
		}
			
		/*
		 * The mid and low levels are derived from the stop level.
		 * They trigger an early garbage collection and control the
		 * frequency at which we check for the used memory percentage.
		 */
		
		midLevel = (stopLevel - DIFFERENCE_OF_LEVEL);
		// Example: stop 90 gives mid 85 and low 80.
		lowLevel = (midLevel - DIFFERENCE_OF_LEVEL);
		
		Runtime runtime = Runtime.getRuntime();
		
		float usedMemoryPercentage = checkMemoryStatus(runtime);	
		
		/*
		 * Execute the garbage collection to clean up any unused
		 * memory. Then check again the used memory.
		 */
		if(usedMemoryPercentage > lowLevel && usedMemoryPercentage < midLevel) {
			// The early GC runs only strictly between low and mid, e.g. 80 < usage < 85. Between
			// mid and stop no GC is forced; only the faster 1.5 s period applies.
			usedMemoryPercentage = garbageCollect(runtime);
		} 
		
		// Strictly above stop. Usage equal to stop falls into the warning branch.
		if( usedMemoryPercentage > stopLevel )
		{
			if(myLogger.isLoggable(myLogLevel)) {
				myLogger.log( myLogLevel, "Used memory reached " + dformat.format( usedMemoryPercentage ) + "% of total memory. Forcing garbage collection" );
			}
			
			/*
			 * Execute the garbage collection to clean up any unused
			 * memory. Then check again the used memory.
			 */
			usedMemoryPercentage = garbageCollect(runtime);
			if(myLogger.isLoggable(myLogLevel)) {
				myLogger.log( myLogLevel, "Used memory " + dformat.format( usedMemoryPercentage ) + "% of total memory after garbage collection" );
			}
			
			// After GC the value is compared with lowLevel, not stop. With stop 90, a drop from 92
			// to 83 still terminates; only 80 or less keeps the server running. In that case no
			// alarm is raised or cleared in this run.
			if( usedMemoryPercentage > lowLevel )
			{
				/*
				 * If after the garbage collection the used memory does not decrease
				 * the free memory will be so little that the Java Virtual Machine
				 * will have problems to run and so the server is about to die because 
				 * of OutOfMemory error. In this case the server will stop.
				 */
				try
				{					
					myLogger.log(Level.SEVERE,"Free memory only " + dformat.format(100 - usedMemoryPercentage )  + "% of total memory after garbage collection, server will be stopped now.");
					// The OUT_OF_MEMORY alarm below is sent whether terminate returns or throws.
					myNode.terminate( false, TERMINATED_BY_OOM, "Server memory has reached Stop Level");
				}					
				catch( Exception e )
				{
					StringBuilder sb = new StringBuilder();
					sb.append("Cannot stop Server, ").append( e.toString() ).append( '\n');
					for( StackTraceElement st: e.getStackTrace() )
					{
						sb.append("  at ").append( st.toString() ).append( '\n');
					}
					myLogger.severe( sb.toString() );
				}				

				if( ! isOutOfMemoryNotified )
				{
					Services.notify( NotificationId.getNotificationId( "OUT_OF_MEMORY" ),
										"Free memory only " + dformat.format(100 - usedMemoryPercentage )  + "% of total memory after garbage collection.");
					isOutOfMemoryNotified = true;
				}
			}
		}
		else if( usedMemoryPercentage > warningLevel )
		{
			// Here warning < usage <= stop. LOW_MEMORY is raised once, and OUT_OF_MEMORY is
			// cleared, since it holds only while usage is above stop.
			if(myLogger.isLoggable(myLogLevel)) {
				myLogger.finer("Only "+ dformat.format(100 - usedMemoryPercentage )  + "% memory left");
			}
			
			if( ! isLowMemoryNotified )
			{				
				Services.notify( NotificationId.getNotificationId( "LOW_MEMORY" ), 
								 "Only " + dformat.format(100 - usedMemoryPercentage )  + "% memory left" );
				
				isLowMemoryNotified = true;
				myLogger.warning( "Only "+ dformat.format(100 - usedMemoryPercentage )  + "% memory left" );
			}
			
			if( isOutOfMemoryNotified )
			{
				Services.notify( NotificationId.getNotificationId( "OUT_OF_MEMORY_CEASE" ) );
				isOutOfMemoryNotified = false;
				
				if(myLogger.isLoggable(myLogLevel)) {
					myLogger.log(myLogLevel, dformat.format(100 - usedMemoryPercentage )  + "% memory left, out of memory alarm now cleared.");
				}
			}
		}
		else
		{
			// Usage at or below warning clears both alarms.
			if( isLowMemoryNotified )
			{
				Services.notify( NotificationId.getNotificationId( "LOW_MEMORY_CEASE" ) );	
				isLowMemoryNotified = false;
				
				if(myLogger.isLoggable(myLogLevel)) {
					myLogger.log(myLogLevel, dformat.format(100 - usedMemoryPercentage )  + "% memory left, low memory warning now cleared.");
				}				
			}
			
			if( isOutOfMemoryNotified )
			{
				Services.notify( NotificationId.getNotificationId( "OUT_OF_MEMORY_CEASE" ) );
				isOutOfMemoryNotified = false;
				
				if(myLogger.isLoggable(myLogLevel)) {
					myLogger.log(myLogLevel, dformat.format(100 - usedMemoryPercentage )  + "% memory left, out of memory alarm now cleared.");
				}
			}
		}	

		// Uses the post-GC value when a collection was forced.
		setNextPlannedExecTime( usedMemoryPercentage );
	}

	/**
	 * calls the garbage collector and checks memory status.
	 * @param runtime the JVM runtime
	 * @return float value as memory percentage
	 */
	private float garbageCollect(Runtime runtime) {
		System.gc();
		float usedMemoryPercentage = checkMemoryStatus(runtime);
		return usedMemoryPercentage;
	}

	/**
	 * Calculates the used memory as a percentage of the maximum memory.
	 * @param runtime the JVM runtime
	 * @return float value as memory percentage
	 */
	private float checkMemoryStatus(Runtime runtime) {
		// Used memory is the allocated heap minus its free part, divided by the ceiling. 512 MB
		// allocated with 128 MB free against a 1024 MB max gives 384 / 1024 = 37.5.
		free = runtime.freeMemory();
		total = runtime.totalMemory();	
		
		return 100F * ( total - free ) / maxMemory;
	}
	
	public long getNextPlannedExecTime() 
	{
		return execTime;
	}
	
	/**
	 * Adjusts the frequency at which memory should be checked 
	 * on the basis of the actual memory usage.
	 * 
	 * @param ratio Float that indicates the used memory percentage.
	 */
	private void setNextPlannedExecTime(float ratio) {
		// With stop 90: 86 waits 1.5 s, 82 waits 5 s, 80 waits 10 s. Both bounds are exclusive.
		if(ratio > midLevel) {
			execTime = System.currentTimeMillis() + WATCH_MEMORY_PERIOD_WHEN_CRITICAL;
		} else if(ratio > lowLevel) {
			execTime = System.currentTimeMillis() + WATCH_MEMORY_PERIOD_WHEN_APPROACHING_CRITICAL;	
		} else {
			execTime = System.currentTimeMillis() + WATCH_MEMORY_PERIOD;
		}	
	}
}
