/*
 * Scans every ".log" user event file in the event directory, oldest date first, and reports
 * tampering to the user event manager when a record is malformed, carries another date, breaks the
 * expected sequence or fails its checksum. Each file's record count is checked against the
 * manager's stored count for that date, and dates that have a stored count but no readable file
 * are reported as deletions. Files older than the history period are deleted. The scheduler reads
 * getNextPlannedExecTime(), which execute() moves one minute ahead when the manager is not ready
 * and one hour ahead after a full scan.
 */
package cmg.services.event.user;

import cmg.services.Services;
import cmg.services.event.EventManagerImpl;
import cmg.util.SchedulableTask;
import cmg.util.checksum.ChecksumGenerator;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This task runs on a timer and looks for user event
 * file that is corrupted. Also, if a file is found to be more than a few days old
 * it will be deleted.
 */
class UserEventFileChecker extends SchedulableTask {

	private long execTime;
	/**
	 * Replaced by setHistory(), which takes a number of days; 100 days is 8,640,000,000 ms, well
	 * within a long.
	 */
	private long history = 86400000L * 100;	// 100 days in milliseconds.
	private static final String LOGGER_NAMESPACE = "module.User Management.User Event File Checker";
	private final Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
	private static final long TIME_INTERVAL = 60l * 60 * 1000;		// 1 hour;
	private static final long MILLISECONDS = 1000l;
	private static final long MINUTE = 60l;					// 60 seconds
	private static final String TMP_FILE_NAME = "Today.bkp";
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Static, so it is shared by all instances and keeps the last manager obtained if a later
	 * lookup fails.
	 */
	private static UserEventManager eventMgr;

	/**
	 * Creates a new <b>UserEventFileChecker</b> object.
	 */
	public UserEventFileChecker() {
		myLogger.finer("User Event File Checker created.");
		// The first scan is planned one minute after construction.
		execTime = System.currentTimeMillis() + MINUTE * MILLISECONDS;
	}

	/**
	 * Copies the one of user event log file into another to provide backup.
	 * @param source Source file.
	 * @param dest Destination file.
	 * @throws IOException If there is any issue/problem while dealing with file system.
	 */
	void copy(File source, File dest) throws IOException {
	    InputStream in = null;
	    OutputStream out = null;
	    try {
		in = new FileInputStream(source);
		out = new FileOutputStream(dest);

		// Copies in 1 KB chunks until read() returns -1 at end of file.
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
		    out.write(buf, 0, len);
		}
	    } finally {
	    	// A failure closing the input is ignored so that the output is still closed; a failure
	    	// closing the output propagates to the caller.
	    	try {
				if (null != in)
					in.close();
			} catch (IOException e) {
			}
			if (null != out)
				out.close();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void execute() {
		try {
			// If the manager has not started, one initialize() is tried; if it still has not
			// started, the scan is retried in one minute.
			if (!Services.getEventManager().getUserEventManager().isStartupCalled()) {
				Services.getEventManager().getUserEventManager().initialize();
				if (!Services.getEventManager().getUserEventManager().isStartupCalled()) {
					execTime = System.currentTimeMillis() + MINUTE * MILLISECONDS;
					return;
				}
			}
		}catch (RemoteException e) {
			myLogger.log(Level.SEVERE, "Error in retrieving instance of User Event Manager. Reason : " + e.getMessage(), e);
		} catch (ServiceNotAvailableException e) {
			myLogger.log(Level.SEVERE, "Error in retrieving instance of User Event Manager. Reason : " + e.getMessage(), e);
		}
		try {

			String derivedChecksum = "";
			String fileDate = "";
			String sequenceDate = "";
			Hashtable<Long, Long> userEventSequenceCount = null;
			Long lastSequence = null;
			Long sequenceNumber = null;
			Long expectedSequence = null;
			Long relativeSequenceNumber = null;
			boolean checkForRecordDeletion = true;
			boolean currentFile = false;
			String currentFileName = "Not Defined";
			// A failed lookup is only logged; the static field may still hold a manager from an
			// earlier run.
			try {
				eventMgr = Services.getEventManager().getUserEventManager();
			} catch (RemoteException e) {
				myLogger.log(Level.SEVERE, "Error in retrieving instance of User Event Manager. Reason : " + e.getMessage(), e);
			} catch (ServiceNotAvailableException e) {
				myLogger.log(Level.SEVERE, "Error in retrieving instance of User Event Manager. Reason : " + e.getMessage(), e);
			}

			if (eventMgr == null) {
				execTime = System.currentTimeMillis() + MINUTE * MILLISECONDS;
				return;
			}
			userEventSequenceCount = eventMgr.getUserEventCount();
			// keySet() is a view backed by the Hashtable, so removing a date here also removes its
			// entry from that table; the keys left after the loop are the dates with no readable
			// file.
			Set<Long> userEventKey = userEventSequenceCount.keySet();
			File eventDir = new File(Services.getEventPath());
			File files[] = eventDir.listFiles(new UserEventFilenameFilter(".log"));
			// listFiles() returns null when the directory is missing or cannot be read.
			if (files == null) {
				execTime = System.currentTimeMillis() + MINUTE * MILLISECONDS;
				return;
			}
			// SortDatePart orders by the yyyyMMdd part after the first underscore, so names whose
			// date does not parse come first.
			Arrays.sort(files, new SortDatePart());
			if (myLogger.isLoggable(Level.FINER))
				myLogger.finer("Checking user events' files for tampering.");
			for (File file : files) {
				try {
					currentFileName = file.getCanonicalPath();
				} catch (IOException e) {
					myLogger.log(Level.SEVERE, "Unable to locate user event file in file system. Reason : " + e.getMessage(), e);
				}
				if (file.getName().endsWith(".log")) {
					String fileName = file.getName().substring(file.getName().indexOf("_") + 1);
					fileDate = fileName.substring(0, fileName.indexOf("."));
					// Today's file is copied to the temporary file and the copy is scanned;
					// currentFile records that it is today's file, while currentFileName still
					// names the real log in escalations.
					if (file.getName().contains(dateFormat.format(Calendar.getInstance().getTime()))) {
						File duplicateFile = new File(Services.getEventPath() + TMP_FILE_NAME);
						try {
							copy(file, duplicateFile);
							file = duplicateFile;
							currentFile = true;
						} catch (IOException e) {
							myLogger.log(Level.SEVERE, "Error while scanning user event log files. Unable to create tempoarary file :" + e.getMessage(), e);
							// A skipped file keeps its date key, so it is later reported as
							// deleted.
							continue;
						}
					} else {
						currentFile = false;
					}
					BufferedReader in = null;
					try {
						in = new BufferedReader(new FileReader(file), 0xFFF0);
					} catch (Exception e) {
						// An unreadable file is skipped silently and, as above, ends up reported
						// through escalateDeletion.
						continue;
					}
					long recordCount = 0;
					checkForRecordDeletion = true;
					lastSequence = null;
					sequenceNumber = null;
					expectedSequence = null;
					try {
						// The stored count is looked up by the numeric date; a non-numeric date
						// part leaves lastSequence null, so the count checks below are skipped.
						lastSequence = userEventSequenceCount.get(Long.parseLong(fileDate));
						if (lastSequence != null)
							userEventKey.remove(Long.parseLong(fileDate));
					} catch (NumberFormatException e1) {
						myLogger.finer("No record count entry found for " + fileDate + " in repository");
					}
					while (true) {
						String line = "";
						try {
							line = in.readLine();
						} catch (Exception e) {
							break;
						}
						if (line == null) {
							try {
								in.close();
							} catch (IOException e) {
								myLogger.log(Level.WARNING, "Unable to close the pointer to user event file : " + e.getMessage(), e);
							}
							break;
						}
						recordCount++;
						StringBuilder data = new StringBuilder(line);
						// A record is fields joined by the separator, with the checksum after the
						// last separator and the sequence number between the second and third;
						// fewer than three separators counts as tampering.
						int lastIndex = data.lastIndexOf(EventManagerImpl.fieldSeparatorAsString);
						if (lastIndex == -1) {
							eventMgr.escalateTampering(currentFileName);
							checkForRecordDeletion = false;
							break;
						}
						derivedChecksum = data.substring(lastIndex + 1);
						int firstOccurence = data.indexOf(EventManagerImpl.fieldSeparatorAsString);
						if(firstOccurence == -1){
							eventMgr.escalateTampering(currentFileName);
							checkForRecordDeletion = false;
							break;
						}
						int secondOccurence = data.indexOf(EventManagerImpl.fieldSeparatorAsString, firstOccurence+1);
						if(secondOccurence == -1){
							eventMgr.escalateTampering(currentFileName);
							checkForRecordDeletion = false;
							break;
						}
						int thirdOccurence = data.indexOf(EventManagerImpl.fieldSeparatorAsString, secondOccurence+1);
						if(thirdOccurence == -1){
							eventMgr.escalateTampering(currentFileName);
							checkForRecordDeletion = false;
							break;
						}
						try {
							// The expected sequence is the file date followed by the line number,
							// so the 12th line must carry the date digits then "12".
							expectedSequence = Long.parseLong(fileDate + String.valueOf(recordCount));
							sequenceNumber = Long.parseLong(data.substring(secondOccurence + 1, thirdOccurence));
							// Sequence number without its leading date part
							relativeSequenceNumber = Long.parseLong(data.substring(secondOccurence + 9, thirdOccurence));
						} catch (Exception e) {
							myLogger.log(Level.WARNING, "Unable to assign value to sequence number [" + data.substring(secondOccurence + 1, thirdOccurence) + "]. Reason : " + e.getMessage(), e);
						}
						// Takes the first eight characters of the sequence field, or fewer if the
						// field is shorter, and compares them with the file date.
						sequenceDate = data.substring(secondOccurence + 1, Math.min(thirdOccurence, secondOccurence + 9));
						if (!fileDate.equals(sequenceDate)) {
							myLogger.finer("User event [" + sequenceNumber + "] does not belong to file " + fileDate);
							eventMgr.escalateTampering(currentFileName);
							checkForRecordDeletion = false;
							break;
						} else if (lastSequence != null && relativeSequenceNumber != null && lastSequence < relativeSequenceNumber) {
							try {
									in.close();
								} catch (IOException e) {
									myLogger.log(Level.WARNING, "Unable to close the pointer to user event file : " + e.getMessage(), e);
								}
							break;
						} else if (checkForRecordDeletion && sequenceNumber != null && expectedSequence != null && !expectedSequence.equals(sequenceNumber)) {
							if (lastSequence != null && !currentFile)
								eventMgr.escalateTampering(currentFileName, lastSequence.longValue());
							else
								eventMgr.escalateTampering(currentFileName);
							checkForRecordDeletion = false;
							try {
									in.close();
								} catch (IOException e) {
									myLogger.log(Level.WARNING, "Unable to close the pointer to user event file : " + e.getMessage(), e);
								}
							break;
						}
						// Removes the separator and the checksum so the checksum is computed over
						// the rest of the record.
						data = data.delete(lastIndex, data.length());

						try {
							if (derivedChecksum.equals(new ChecksumGenerator().getEncyptedChecksum(data.toString())))
								continue;
							if (lastSequence != null && !currentFile)
								eventMgr.escalateTampering(currentFileName, lastSequence.longValue());
							else
								eventMgr.escalateTampering(currentFileName);
							checkForRecordDeletion = false;
							try {
									in.close();
								} catch (IOException e) {
									myLogger.log(Level.WARNING, "Unable to close the pointer to user event file : " + e.getMessage(), e);
								}
							break;

						} catch (Exception e) {
							myLogger.log(Level.SEVERE, "Error while scanning for tampered records. Unable to compute checksum :" + e.getMessage(), e);
							// When the checksum cannot be computed, the record is neither accepted
							// nor reported, and the scan moves on.
							continue;
						}
					}
					try {
						// Closing again after an earlier close in the loop has no effect on a
						// BufferedReader.
						in.close();
					} catch (IOException e) {
						myLogger.log(Level.WARNING, "Unable to close the pointer to user event file : " + e.getMessage(), e);
					}
					try {
						// The last record read must carry the file date followed by the stored
						// count; otherwise records were cut from the end of the file.
						if (lastSequence != null)
							expectedSequence = Long.parseLong(fileDate + lastSequence.toString());
						if (checkForRecordDeletion && lastSequence != null && expectedSequence != null && sequenceNumber != null && !expectedSequence.equals(sequenceNumber)) {
							if(currentFile)
								eventMgr.escalateTampering(currentFileName);
							else
								eventMgr.escalateTampering(currentFileName, lastSequence.longValue());
						}
						else if(checkForRecordDeletion && lastSequence != null && expectedSequence != null && sequenceNumber == null){
							if(currentFile)
								eventMgr.escalateTampering(currentFileName);
							else
								eventMgr.escalateTampering(currentFileName, lastSequence.longValue());
						}
					} catch (Exception e) {
						myLogger.log(Level.WARNING, "Unable to assign value to sequence number : " + e.getMessage(), e);
					}
					try {
						// execTime still holds the planned time of this run, so a file is purged
						// once its date is more than the history period before it.
						long time = dateFormat.parse(fileDate).getTime();
						if (time + history < execTime) {
							if (file.delete()) {
									myLogger.finer("Deleted old event history file " + file.getName());
							} else {
									myLogger.finer("Failed to delete old event history file " + file.getName());
							}
							// The stored count is dropped even when delete() fails.
							eventMgr.removePurgedFileStat(Long.parseLong(fileDate));
						}
					} catch (ParseException pe) {
						myLogger.finer("Error in parsing of user event file. Reason [" + pe.getMessage() + "]");
					}
				}
			}

			for (Long missingFile : userEventKey) {
				// Each date left in the table has a stored count but no scanned file.
				eventMgr.escalateDeletion(missingFile, userEventSequenceCount.get(missingFile).longValue());
			}
			eventMgr.raiseAlert();
			// A completed scan plans the next one an hour from now.
			execTime = System.currentTimeMillis() + TIME_INTERVAL;

		} finally {
			// Runs on every exit from the scan, including the early returns inside this try, so
			// the copy of today's file does not persist.
			File tmpFile = new File(Services.getEventPath() + TMP_FILE_NAME);
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	public long getNextPlannedExecTime() {

		// Read by the scheduler; it is set to one minute ahead on the retry paths and to one hour
		// ahead after a full scan.
		return execTime;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setHistory(int h) {
		// Convert history to milliseconds
		history = h * 3600 * 1000L * 24;
	}
}
