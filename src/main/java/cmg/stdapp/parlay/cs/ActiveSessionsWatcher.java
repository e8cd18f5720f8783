/*
 * Background task that appends one semicolon-separated row of session and memory counters to a
 * per-month file every ten seconds, but only while FINER logging is enabled on the given logger.
 * The files live under the "parlay" subdirectory of the cmg.path.var system property, or a
 * relative "parlay" directory if that property is unset. The constructor creates the directory.
 * run sleeps and calls collectStat until stopRun clears the volatile flag, then closes the open
 * file. collectStat opens the current month's file whenever the month changes, and
 * writeParlayStats seeks to the end of the file and writes the row.
 */
package cmg.stdapp.parlay.cs;

import cmg.protocols.parlay.cs.IpChargingManagerImpl;
import cmg.protocols.parlay.cs.POADeactivator;
import cmg.protocols.parlay.cs.SessionWatcher;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActiveSessionsWatcher implements Runnable {

	private SessionWatcher watcher;
	private String pathToLogFile = "";
	/**
	 * Volatile so that a stopRun call from another thread is seen by the loop. The loop ends after
	 * its current sleep and collection.
	 */
	private volatile boolean shouldRun = true;
	/**
	 * Cleared after the first row, so only the first file this instance writes gets a header line.
	 * Files opened in later months start without one.
	 */
	private boolean firstTime = true;
	private String toWrite = "";
	/**
	 * Date and time are joined by ';' so they fill the Date and Time header columns.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss");
	/**
	 * Byte position of the next write. It is reset to 0 when switching files and set to the file
	 * length before each write.
	 */
	private long offset = 0;
	/**
	 * Starts at a value no Calendar.MONTH value (0 to 11) can equal, so the first collectStat call
	 * always opens a file.
	 */
	private int lastMonth = -19;
	private Calendar myCalendar = Calendar.getInstance();

	private File parlayStatFile;
	private RandomAccessFile raFile;
	private Logger myLogger;

	public ActiveSessionsWatcher(SessionWatcher toWatch, Logger logger) {
		myLogger = logger;
		watcher = toWatch;
		// May be null when the property is unset. Here and in getParlayStatFileName, a null or
		// empty value selects the relative "parlay" directory.
		pathToLogFile = System.getProperty("cmg.path.var");
		File createDir = null;
		if (null != pathToLogFile && pathToLogFile.length()>0) {
			createDir = new File(pathToLogFile + File.separator + "parlay");
		} else {
			createDir = new File("parlay");
			if(myLogger.isLoggable(Level.FINER)){
				myLogger.finer("'cmg.path.var' is not set. Storing parlay info in " + createDir.getAbsolutePath());
			}
		}

		try {
			if(myLogger.isLoggable(Level.FINER)){
				myLogger.finer("Creating directory: " + createDir.getAbsolutePath());
			}
			// mkdirs returns false when the directory already exists and also when it cannot be
			// created, and both cases log the same message.
			if (createDir.mkdirs()) {
				if(myLogger.isLoggable(Level.FINER)){
					myLogger.finer("Parlay stat directory successfully created.");
				}
			} else if(myLogger.isLoggable(Level.FINER)){
				myLogger.finer("Note: parlay stat not created it already exists.");
			}
		} catch (Exception jj) {
			if(myLogger.isLoggable(Level.FINER)){
				myLogger.finer("Could not create 'parlay' directory at " + createDir.getAbsolutePath());
			}
		}

	}

	public void stopRun() {
		shouldRun = false;
	}

	/**
	 * Maps a Calendar.MONTH constant to the short name used in file names, e.g. Calendar.JUNE
	 * gives "june". Any other value gives "".
	 */
	private String getMonth(int value) {
		switch (value) {
		case Calendar.JANUARY:
			return "jan";
		case Calendar.FEBRUARY:
			return "feb";
		case Calendar.MARCH:
			return "mar";
		case Calendar.APRIL:
			return "apr";
		case Calendar.MAY:
			return "may";
		case Calendar.JUNE:
			return "june";
		case Calendar.JULY:
			return "july";
		case Calendar.AUGUST:
			return "aug";
		case Calendar.SEPTEMBER:
			return "sept";
		case Calendar.OCTOBER:
			return "oct";
		case Calendar.NOVEMBER:
			return "nov";
		case Calendar.DECEMBER:
			return "dec";
		default:
			return "";

		}
	}
	
	/**
	 * Uses its own Calendar set to now, e.g. month SEPTEMBER and year Y give
	 * parlay_stats_sept_Y.dat in the parlay directory.
	 */
	private String getParlayStatFileName() {
		Calendar myCalendar = Calendar.getInstance();
		myCalendar.setTime(new Date());
		int month = myCalendar.get(Calendar.MONTH);
		int year = myCalendar.get(Calendar.YEAR);
		String name;
		
		if (null != pathToLogFile && pathToLogFile.length() > 0) {
			name = pathToLogFile + File.separator + "parlay" + File.separator + "parlay_stats_" + getMonth(month) + "_" + year
					+ ".dat";
		} else {
			name = "parlay" + File.separator + "parlay_stats_" + getMonth(month) + "_" + year + ".dat";
		}
		return name;
	}

	/**
	 * "rw" mode creates the file if it is absent. On failure this returns null, which collectStat
	 * checks before writing.
	 */
	private RandomAccessFile getRandomAccessFile(File source){
		try{
			return new RandomAccessFile(source, "rw");
		}catch(Exception ex){
			if(myLogger.isLoggable(Level.FINER)){
				myLogger.finer("Could not make new randomaccessfile: " + ex);
			}
			return null;
		}
	}
	
	/**
	 * Creates the file for the current month if needed. The previous handle, if any, is closed.
	 */
	private File getParlayStatFile() {
		offset = 0;
		String fileName = getParlayStatFileName();
		File newFile = new File(fileName);
		// A failed createNewFile is only logged, because the "rw" open afterwards can still create
		// the file.
		if (!newFile.exists()) {
			// Create new file on disk..
			try {
				if(myLogger.isLoggable(Level.FINER)){
					myLogger.finer("Creating file: " + newFile.getAbsolutePath());
				}
				newFile.createNewFile();
			} catch (Exception kk) {
				if(myLogger.isLoggable(Level.FINER)){
					myLogger.finer("Failed to create heartbeat file at " + newFile.getAbsolutePath() + kk);
				}
			}
		}
		// Since we switch to the current month's file, close the previous one
		if (raFile != null) {
			offset = 0;
			try {
				raFile.close();
			} catch (IOException ioEc) {
				if(myLogger.isLoggable(Level.FINER)){
					myLogger.finer("Could not close previous heartbeatfile... ignoring.");
				}
			}
		}
		return newFile;
	}

	private static String getMemory() {
		return String.valueOf(Runtime.getRuntime().totalMemory());
	}

	private static String getFreeMemory() {
		return String.valueOf(Runtime.getRuntime().freeMemory());
	}

	private void writeParlayStats(RandomAccessFile theFile) {
		toWrite = "";
		// Append at the end of the file.
		try {
			// Seeking to the current length keeps rows from earlier runs in the same month's file.
			// If reading the length fails, offset keeps its previous value.
			offset = theFile.length();
		} catch (Exception x) {
			if(myLogger.isLoggable(Level.FINER)){
				myLogger.finer("ParlayStat... failed to get last offset in heartbeat file.");
			}
		}
		// The first write also includes a header line.
		if (firstTime) {
			// Row columns follow the header order, and each row ends with ";" and a newline. Free
			// memory and total memory come from Runtime at the moment of writing.
			try {
				toWrite = "Date;Time;Created sessions;Poa released;" +
						"Poa Deac failed;ActiveSessions;Timeouts Reserve;Timeouts Session" +
						";Free Memory;Total memory\n" + formatter.format(new Date()) + ";"
						+ IpChargingManagerImpl.getNumberOfCreatedParlaySessions() + ";"
						+ POADeactivator.getPOAReleasedSessions() + ";" + POADeactivator.getFailedPoaDeactivations()
						+ ";" + watcher.getWatcherSize() + ";" + watcher.getNumberOfReservationTimeouts() + ";"
						+ watcher.getNumberOfSessionTimeouts() + ";" + getFreeMemory()
						+ ";" + getMemory() + ";\n";
			} catch (Exception ii) {
				if(myLogger.isLoggable(Level.FINER)){
					myLogger.finer("PArlayStat...Failed to format date.." + toWrite);
				}
			}
			// Set even if building the row failed, so a header is never retried on a later write.
			firstTime = false;
		} else {
			try {
				toWrite = formatter.format(new Date()) + ";"
						+ IpChargingManagerImpl.getNumberOfCreatedParlaySessions() + ";"
						+ POADeactivator.getPOAReleasedSessions() + ";" + POADeactivator.getFailedPoaDeactivations()
						+ ";" + watcher.getWatcherSize() + ";" + watcher.getNumberOfReservationTimeouts() + ";"
						+ watcher.getNumberOfSessionTimeouts() + ";" + getFreeMemory()
						+ ";" + getMemory() + ";\n";
			} catch (Exception ii) {
				if(myLogger.isLoggable(Level.FINER)){
					myLogger.finer("ParlayStat...Failed to format date.." + toWrite);
				}
			}
		}
		// And finally.. write stuff to file...
		try {
			// writeBytes keeps only the low byte of each char, which covers the ASCII digits and
			// separators built above.
			theFile.seek(offset);
			theFile.writeBytes(toWrite);
		} catch (MalformedURLException e) {
			if(myLogger.isLoggable(Level.FINER)){
				myLogger.finer("Can not " + e);
			}
		} catch (java.io.IOException e) {
			if(myLogger.isLoggable(Level.FINER)){
				myLogger.finer("Can not write " + e);
			}
		} catch (Exception other) {
			if(myLogger.isLoggable(Level.FINER)){
				myLogger.finer("Failed to write parlay stats: " + other);
			}
		}
	}

	private void collectStat() {
		// Figure out if we should write to new file...
		myCalendar.setTime(new Date());
		if (myCalendar.get(Calendar.MONTH) != lastMonth) {
			parlayStatFile = getParlayStatFile();
			raFile = getRandomAccessFile(parlayStatFile);
			lastMonth = myCalendar.get(Calendar.MONTH);
		}
		// raFile stays null until the month changes, so after a failed open every collection for
		// the rest of that month logs and skips.
		if(raFile == null){
			if(myLogger.isLoggable(Level.FINER)){
				myLogger.finer("Failed to get heartbeatfile: " + parlayStatFile.getAbsolutePath());
			}
		}else{
			try {
				writeParlayStats(raFile);
			} catch (Exception deadHeart) {
				if(myLogger.isLoggable(Level.FINER)){
					myLogger.finer("Failed to log heartbeat : " + deadHeart);
				}
			}
		}
	}

	public void run() {
		while (shouldRun) {
			try {
				// A 10-second period. An interrupt is only logged and the loop goes on, so only
				// stopRun ends it.
				Thread.sleep(10000l);
			} catch (Exception ex) {
				if(myLogger.isLoggable(Level.FINER)){
					myLogger.finer("ActiveSessionsWatcher: Sleep interrupted. Exception: " + ex);
				}
			}
			try {
				// With FINER off the thread only sleeps and writes nothing, so enabling that level
				// is what turns the statistics on.
				if(myLogger.isLoggable(Level.FINER)){
					collectStat();
				}
			} catch (Exception failed) {
				if(myLogger.isLoggable(Level.FINER)){
					myLogger.finer("Failed to getSize from SessionWatcher. Exception" + failed);
				}
			}
		}
		// Closes the current month's file once the loop has ended.
		if (raFile != null) {
			try {
				raFile.close();
			} catch (IOException ioEc) {
				if(myLogger.isLoggable(Level.FINER)){
					myLogger.finer("Could not close heartbeatfile... ignoring.");
				}
			}
		}
		if(myLogger.isLoggable(Level.FINER)){
			myLogger.finer("Parlay stat finished.");
		}
	}
}
