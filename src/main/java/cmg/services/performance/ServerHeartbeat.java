package cmg.services.performance;

import cmg.services.Services;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Heartbeat module used to indicate server status, up/down etc.
 */
public class ServerHeartbeat extends Thread
{			
	/************************************************************************* 
	 *
	 *                  S  E  R  V  I  C  E     S  T  U  F  F 
	 *  _______________________________________________________________________
	 *
	 *************************************************************************/
	
	private volatile boolean finished = false;
	/**
	 * Pause in milliseconds between heartbeat writes in run().
	 */
	private int interval = 5000;
	private final String pathToLogFile;
	private boolean firstStart = true;
	private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
	private String toWrite = "";
	
	/**
	 * Holds one of the OPERATION_* values. writeHeartbeat() reads it on each write to pick the
	 * line it writes.
	 */
	public int TYPE_OF_OPERATION = 0;
	
	private static final int OPERATION_STARTING = 0;
	private static final int OPERATION_RUNNING = 1;
	private static final int OPERATION_SHUTDOWN = 2;
	private static final int OPERATION_TERMINATING = 3;

	private long offset = 0;
	private long previousOffset = 0;
	private String serverName = "";	

	/**
	 * No value of Calendar.MONTH (0..11) equals this, so the first poundHeart() always opens the
	 * file for the current month.
	 */
	private int lastMonth = -19;
	private Calendar myCalendar = Calendar.getInstance();
	private int lastTypeOfOperation = OPERATION_STARTING;
	
	/**
	 * Reference to file that we write everything to.
	 */	
	private File heartbeatFile;

	/**
	 * Object used when writing to the heartbeat file.
	 */	
	private RandomAccessFile raFile;
	
	 /**
	 * Reference to logging mechanism.
	 */	
	private final Logger myLogger = LoggerFactory.createLogger("module.Performance Management.ISP Heartbeat");		

	
	/**
	 * Tells the heartbeat thread that we just started up.
	 */		
	public void setStarting()
	{
		// Writes at once on the caller's thread instead of waiting for the next loop pass, so the
		// start is recorded even before run() begins.
		TYPE_OF_OPERATION = OPERATION_STARTING;
		poundHeart();
	}

	/**
	 * Tells the heartbeat thread that we are running.
	 */		
	public void setRunning()
	{
		TYPE_OF_OPERATION = OPERATION_RUNNING;
	}
	

	/**
	 * Tells the heartbeat thread that we are stopping the server.
	 */		
	public void setStopping()
	{
		TYPE_OF_OPERATION = OPERATION_SHUTDOWN;
	}
		
	/**
	 * Set the finished variable, which will cause the writeHeatbeat and the thread processing to terminate.
	 */		
	public void finish()
	{
		// The Terminating line is written before finished is set, so it goes out even though the
		// loop may stop on its next check.
		TYPE_OF_OPERATION = OPERATION_TERMINATING;		
		poundHeart();
		finished = true;
	}
	
	/**
	 * Help method for format the current month.
	 * 
	 * @param value The month as an integer representation in the range 
	 * 		       0 (January) to 11 (December) inclusive
	 * @return a String representing the month using a short lower case name.
	 */		
	private String getMonth(int value)
	{
		// Any value outside 0..11 gives an empty month part in the file name.
		switch(value)
		{
			case 0:  return "jan";			
			case 1:  return "feb";
			case 2:  return "mar";
			case 3:  return "apr";
			case 4:  return "may";
			case 5:  return "june";
			case 6:  return "july";
			case 7:  return "aug";
			case 8:  return "sept";
			case 9:  return "oct";
			case 10:  return "nov";
			case 11:  return "dec";						
			default: return "";
		}		
	}

	/**
	 * Returns a String representation of the full path and file name to the heartbeat file.
	 * 
	 * @return The full path including filename.
	 */			
	private String getHeartbeatName()
	{
		String name;
		// A local calendar that hides the field. The name is built from the time of this call.
		Calendar myCalendar = Calendar.getInstance();
		long time = System.currentTimeMillis();
		myCalendar.setTimeInMillis(time);
		int month = myCalendar.get(Calendar.MONTH);
		int year = myCalendar.get(Calendar.YEAR);

		//The heartbeats are stored in a 'heartbeats' folder under the var directory
		
		if(null != pathToLogFile && pathToLogFile.length() > 0)
		{
			 //Build path to file [pathToVarDir]/heartbeats/[componentName]_heartbeat_[month]_[year].dat
			name = pathToLogFile + File.separator + "heartbeats" + File.separator + 
					Services.getComponentName() + "_heartbeat_" + getMonth(month) + "_" + year + ".dat";
		}
		else
		{
			//Build path to file heartbeats/[componentName]_heartbeat_[month]_[year].dat
			name = "heartbeats"+ File.separator + 
					Services.getComponentName() + "_heartbeat_"  + getMonth(month) + "_" + year + ".dat";
		}
		return name;
	}
	
	/**
	 * Help method for the creation of the RandomAccessFile needed when writing to the heartbeat file.
	 * 
	 * @param source the file to create the RandomAcessFile from.
	 * @return the RandomAccessFile needed when writing to the heartbeat file, or null if it could not be opened.
	 */				
	private RandomAccessFile getRandomAccessFile(File source)
	{
		try
		{
			//RandomAccessFile is used when setting the offset to the end of the file!
			return new RandomAccessFile(source, "rwd");
		}
		catch(Exception ex)
		{
			// A null result makes poundHeart() log at FINER and skip writing.
			return null;
		}
	}

	/**
	 * Closes the current heartbeat RandomAccessFile, if any, and clears the reference.
	 */
	private void closeRandomAccessFile()
	{
		if(raFile != null)
		{
			try
			{
				raFile.close();
			}
			catch(IOException e)
			{
				if(myLogger.isLoggable(Level.FINER))
					myLogger.finer("Failed to close heartbeat file: " + e);
			}
			raFile = null;
		}
	}

	/**
	 * Constructor.
	 * Tries to create the heartbeat directory. 
	 * 
	 * @param name the name of the derived thread.
	 */
	public ServerHeartbeat(String name)
	{   
		super(name);
		
		pathToLogFile = System.getProperty("cmg.path.var");

		File createDir;
		// An unset or empty property falls back to a "heartbeats" directory relative to the
		// working directory.
		if(null != pathToLogFile && pathToLogFile.length() > 0)
		{
			createDir =  new File(pathToLogFile + File.separator + "heartbeats");
		}
		else
		{
			createDir =  new File("heartbeats");
			myLogger.severe("Property cmg.path.var is not set. ");
		}
		
		try
		{
			// mkdirs() returns false when the directory already exists. That is the normal case
			// after the first run, so it is only logged at FINER.
			if(createDir.mkdirs()) //Create directory
			{
				if(myLogger.isLoggable(Level.FINER))
					myLogger.finer("Directory successfully created.");
			}
			else
			{
				if(myLogger.isLoggable(Level.FINER))
					myLogger.finer("Note: 'heartbeats' directory not created because it already exist or a file called heartbeat already exist.");
			}			
		}
		catch(Exception e)
		{
			myLogger.severe("Failed to create 'heartbeat' directory at " + createDir.getAbsolutePath());
		}
	}
	
	/**
	 * Creates the File object used when logging heartbeats.
	 * The filename includes the component name, month and year.
	 *
	 * @return the File used when logging heartbeats.
	 */		
	private File getHeartbeatFile()
	{
		// A new month's file starts with fresh offsets. writeHeartbeat() reads the real end of the
		// file again before each write.
		offset = 0;
		previousOffset = 0;
		File newFile = new File(getHeartbeatName());
		if(!newFile.exists())
		{
			try
			{
				if(myLogger.isLoggable(Level.FINER))
					myLogger.finer("Creating file: " + newFile.getAbsolutePath());

				if(!newFile.createNewFile()){
					myLogger.warning("Failed to create heartbeat file "+newFile.getPath());
				}
			}
			catch(Exception e)
			{
				myLogger.severe("Failed to create heartbeat file at " + newFile.getAbsolutePath()+e);
			}
		}
		return newFile;
	}
	
	/**
	 * Help method for filling the given file with the heartbeat data (a line).
	 * 
	 * @param theFile the file to write the heartbeats into.
	 */		
	private void writeHeartbeat(RandomAccessFile theFile)
	{
		toWrite = "";
		Date nowDate = new Date();
				
		try
		{
			// By default each line is appended at the current end of the file.
			offset = theFile.length();
		}
		catch(Exception x)
		{
			if(myLogger.isLoggable(Level.FINER))
				myLogger.finer("Failed to get last offset in heartbeat file.");
		}		

		// The very first write is always "Started", whatever the state, unless a shutdown is
		// already requested.
		if(firstStart && TYPE_OF_OPERATION != OPERATION_SHUTDOWN)
		{
			toWrite = serverName + "," + formatter.format(nowDate) + "," + "Started" + "\n" ;
			lastTypeOfOperation = OPERATION_STARTING;
			firstStart = false;
		}
		else
		{
			switch(TYPE_OF_OPERATION)
			{
				case OPERATION_STARTING: 	
						// Repeated starting calls write "Started" only once until another state
						// has been written.
						if(lastTypeOfOperation!=OPERATION_STARTING)
						{
							toWrite = serverName + "," + formatter.format(nowDate) + "," + "Started" + "\n" ;
							lastTypeOfOperation = OPERATION_STARTING;
						}
						break;		
				case OPERATION_RUNNING: 	
						toWrite = serverName + "," + formatter.format(nowDate) + "," + "Heartbeat" + "\n" ;
						//Since we want to overwrite the last heartbeat we need to reset the offset to the previous offset again.
						if(lastTypeOfOperation==OPERATION_RUNNING) offset = previousOffset;
						lastTypeOfOperation = OPERATION_RUNNING;
						break;
				case OPERATION_SHUTDOWN:
						// "Shutdown" is written once. Setting finished also ends the run() loop
						// after this pass.
						if(lastTypeOfOperation!=OPERATION_SHUTDOWN)
						{
							toWrite = serverName + "," + formatter.format(nowDate) + "," + "Shutdown" + "\n" ;
							finished = true;
							lastTypeOfOperation = OPERATION_SHUTDOWN;
						}
						break;
				case OPERATION_TERMINATING:
						toWrite = serverName + "," + formatter.format(nowDate) + "," + "Terminating" + "\n" ;
						lastTypeOfOperation = OPERATION_TERMINATING;
						break;
			}
		}

		try
		{
			// previousOffset records where this line began, so the next running write can seek
			// back to it. With an empty toWrite nothing is written, but previousOffset still moves
			// to the end of the file.
			theFile.seek(offset);
			previousOffset = offset;
			theFile.writeBytes(toWrite);
		}
		catch(MalformedURLException e)
		{
			System.out.println("Can not "+e);
		}
		catch(IOException e)
		{
			System.out.println("Can not write "+e);
		}
	}
		
	/**
	 * Help method for dealing with the heartbeat log file.
	 */		
	private synchronized void poundHeart()			
	{
		long time = System.currentTimeMillis();
		myCalendar.setTimeInMillis(time);
		
		// The file name holds month and year. A change of year always comes with a change of
		// month, so checking the month alone switches files.
		if(myCalendar.get(Calendar.MONTH) != lastMonth)
		{
			closeRandomAccessFile();
			heartbeatFile = getHeartbeatFile();
			raFile = getRandomAccessFile(heartbeatFile);								
			
			lastMonth = myCalendar.get(Calendar.MONTH);
		}

		// lastMonth is already updated at this point, so a failed open is not retried until the
		// month changes.
		if(raFile == null)
		{
			if(myLogger.isLoggable(Level.FINER))
				myLogger.finer("Failed to get heartbeatfile: " + heartbeatFile.getAbsolutePath());			
		}
		else
		{
			try
			{
				writeHeartbeat(raFile);
			}
			catch(Exception deadHeart)
			{
				if(myLogger.isLoggable(Level.FINER))
					myLogger.finer("Failed to log heartbeat : " + deadHeart);
			}
		}
	}
	
	/**
	 * Sets the name of the server we are monitoring in order to use it in the heartbeat information.
	 * 
	 * @param name the server name.
	 */			
	public void setServerName(String name)
	{
		serverName = name;	
	}
	
	/**
	 * Do the main work of this thread. Gathers and logs heartbeats records in a loop.
	 */			
	@Override
	public void run()
	{
		if(myLogger.isLoggable(Level.FINER))
			myLogger.finer("Starting " + this.getName() + " thread.");

		// Ends only when finished is set, either by finish() or by writing "Shutdown".
		while(!finished)
		{
			poundHeart();	
				
			try
			{
				// An interrupt during sleep is caught and the loop carries on. Only finished stops
				// the thread.
				sleep(interval);
			}
			catch(Exception ex)
			{
				System.out.println("kjjkl   "+ ex);
				ex.printStackTrace();
			}
		}

		synchronized(this)
		{
			closeRandomAccessFile();
			lastMonth = -19;
		}

		if(myLogger.isLoggable(Level.FINER))
			myLogger.finer("Stopping server heartbeat.");
	}

}
