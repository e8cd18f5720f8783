package cmg.services.event.user;

import cmg.services.Services;
import cmg.services.event.EventManagerImpl;
import cmg.util.Scheduler;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UserEventManager {

	private static final String LOGGER_NAMESPACE = "module.User Management.User Event Manager";

	private static final Logger myLogger = LoggerFactory
			.createLogger(LOGGER_NAMESPACE);

	/**
	 * tamperedFileName is declared further down but is a constant string literal, so it is inlined
	 * here. If it ever stops being a compile-time constant, this path would be built with "null"
	 * as the file name.
	 */
	private static final File tamperedInfoFile = new File(Services
			.getEtcPath()
			+ File.separator + UserEventManager.tamperedFileName);

	/**
	 * Maps a yyyyMMdd date, as a long, to the highest per-day event count seen for that day.
	 */
	private static final Hashtable<Long, Long> userEventList = new Hashtable<Long, Long>();

	/**
	 * Holds both tampered file names and deleted dates, as date strings. It lives across alerts
	 * and is persisted, so each entry is escalated only once.
	 */
	private static Set<String> tamperedFilesList = (Set<String>) new TreeSet<String>();

	private static final String tamperedFileName = "tamperedUserEventFileList.dat";

	// Instantiating the user event file scanner
	private static UserEventFileChecker scanner = new UserEventFileChecker();

	/**
	 * Maintains the list of tampered files
	 */
	private static final Map<String, Long> tamperedSequence = new HashMap<String, Long>();

	/**
	 * Maintains the list of deleted files information
	 */
	private static final Map<Long, Long> deletedSequence = new HashMap<Long, Long>();

	/**
	 * Used to inform scanner about not to continue if start up not called
	 */
	private static boolean startupCalled = false;

	/**
	 * Constructor for UserEventManager
	 */
	public UserEventManager() {
		// Every new instance re-runs initialize, which refills shared static state.
		initialize();
	}

	/**
	 * Schedules the scanner
	 */
	public void scheduleScan() {
		Scheduler.add(scanner);
	}

	/**
	 * initialize the UserEventManager. Called in constructor. Can be also
	 * called for a fresh initialization
	 */
	public void initialize() {
		try {
			startUp();
			// startUp leaves startupCalled false only when the event directory cannot be listed.
			// In that case the tampered list is not loaded either.
			if (!isStartupCalled()) {
				return;
			}
			loadTamperedFileList();
			printStartUpStatus();
		} catch (IOException e) {
			myLogger
					.severe("Error in initializing user event manager : " + e.getMessage());
		} catch (Exception e) {
			myLogger
					.severe("Error in initializing user event manager : " + e.getMessage());
		}
	}

	/**
	 * Reads all the valid(not tampered/deleted) user event files present on the
	 * server directory to get maximum user event of every date and stores the
	 * information in User Event Hash table
	 */
	private void startUp() {

		BufferedReader in = null;
		String line;
		long highestSequenceNo = -1L;
		File eventDir = new File(Services.getEventPath());
		File[] files = eventDir.listFiles(new UserEventFilenameFilter(
				".log"));
		if (files == null) {
			return;
		}
		startupCalled = true;
		// For files with the same date, the last one processed overwrites the count, so this order
		// decides which file's count is kept.
		Arrays.sort(files, new SortDatePart());
		for (File file : files) {
			if (file.getName().endsWith(".log")) {
				highestSequenceNo = -1L;
				// For a name like "prefix_<yyyyMMdd>.log", this is the text after the first
				// underscore. fileDate then keeps it up to the first dot.
				String fileName = file.getName().substring(
						file.getName().indexOf("_") + 1);
				String fileDate = fileName.substring(0, fileName.indexOf("."));
				// A file that cannot be opened is skipped and adds no count.
				try {
					in = new BufferedReader(new FileReader(file), 65520);
				} catch (Exception e) {
					continue;
				}
				while (true) {
					line = "";

					try {
						line = in.readLine();
					} catch (Exception e) {
						try {
							in.close();
						} catch (IOException ce) {
							myLogger
									.warning("Unable to close the pointer to user event file : " + ce.getMessage());
						}
						break;
					}
					if (line != null) {

						StringBuilder data = new StringBuilder(line);
						int firstOccurence = data
								.indexOf(EventManagerImpl.fieldSeparatorAsString);
						// Lines with fewer than three separators are skipped. The sequence number
						// is the third field, between the second and third separators.
						if (firstOccurence == -1) {
							continue;
						}
						int secondOccurence = data
								.indexOf(
										EventManagerImpl.fieldSeparatorAsString,
										firstOccurence + 1);
						if (secondOccurence == -1) {
							continue;
						}
						int thirdOccurence = data
								.indexOf(
										EventManagerImpl.fieldSeparatorAsString,
										secondOccurence + 1);
						if (thirdOccurence == -1) {
							continue;
						}
						String fullSeqNo = "";
						try {
							fullSeqNo = data.substring(secondOccurence + 1,
									thirdOccurence);
							// Drops the 8 date digits. A field of the 8 date digits followed by 17
							// yields 17.
							long seqNo = Long.parseLong(fullSeqNo
									.substring(8));
							// Only larger values replace the current one, so highestSequenceNo
							// ends as the file's maximum count.
							if (highestSequenceNo != -1
									&& seqNo <= highestSequenceNo) {
								continue;
							} else {
								highestSequenceNo = seqNo;
							}
						} catch (Exception e) {
							myLogger.warning("Unable to fetch sequence number ["
									+ fullSeqNo + "]. Reason : " + e.getMessage());
							continue;
						}
					} else {
						try {
							in.close();
						} catch (IOException e) {
							myLogger
									.warning("Unable to close the pointer to user event file : " + e.getMessage());
						}
						break;
					}
				}
				// -1 means no line in the file gave a valid number. A file with a non-numeric date
				// part is skipped and adds no count.
				if (highestSequenceNo != -1) {
					try {
						userEventList.put(Long.parseLong(fileDate),
								highestSequenceNo);
					} catch (NumberFormatException e) {
						myLogger.warning("Unable to fetch date from user event file name ["
								+ file.getName() + "]. Reason : " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Used to generate user event sequence numbers for a particular day. The
	 * sequence number looks like yyyymmddX where yyyymmdd is the date and X
	 * stands for the user event number for that particular day. The
	 * userEventList table maps each date (yyyymmdd) to the latest user event
	 * number of that day; it is filled at start up.
	 * 
	 * @param date - Date for which the user event has to be generated
	 * @return Sequence number for user events
	 */
	public synchronized long generateUserEventSequence(Instant date) {

		// The day follows the default time zone that toDateTime uses.
		DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMdd");

		long currentDate = Long.parseLong(fmt.print(date
				.toDateTime()));

		Long count, sequenceNumber;
		count = userEventList.get(currentDate);
		if (count == null) {
			userEventList.put(currentDate, 1L);
			// The count is appended as text, not added. With count 12 the result is the 8 date
			// digits followed by 12, so the number grows longer as the count grows.
			sequenceNumber = Long.parseLong(currentDate + "" + 1);
		} else {
			// Incrementing and storing are done together under this method's lock, so calls on the
			// same instance never hand out the same number.
			userEventList.put(currentDate, ++count);
			sequenceNumber = Long.parseLong(currentDate + "" + count);
		}
		myLogger.finer("Generating User Event Sequence No. :" + sequenceNumber);
		return sequenceNumber;
	}

	/**
	 * Returns a copy of the user event count table keyed by date.
	 * 
	 * @return copy of the user event count table
	 */
	public Hashtable<Long, Long> getUserEventCount() {
		// Returned as a copy, so callers cannot alter the live table.
		Hashtable<Long, Long> tmpTable = new Hashtable<Long, Long>(
				userEventList);
		return tmpTable;
	}

	/**
	 * Loads the names of tampered/deleted files from the tampered info file,
	 * creating the file if it does not exist.
	 */
	private void loadTamperedFileList() throws IOException, Exception {
		BufferedReader in = null;
		try {
			// On first run the file is created empty, so the reader below finds it and the list
			// loads as empty.
			if (tamperedInfoFile.createNewFile()) {
				if (myLogger.isLoggable(Level.FINER))
					myLogger.finer("New tampered file created "
							+ tamperedInfoFile.getPath());
			}
			in = new BufferedReader(new FileReader(tamperedInfoFile),
					65520);
			// Cleared before reading, so re-initialization replaces the list instead of merging
			// into it.
			tamperedFilesList.clear();
			while (true) {
				String line = in.readLine();
				if (null == line) {
					break;
				} else {
					tamperedFilesList.add(line);
				}
			}
		} finally {
			if (null != in) {
				in.close();
			}
		}
	}

	/**
	 * Writes the names of the files that are tampered/deleted to the tampered
	 * info file.
	 * 
	 * @throws IOException
	 * @throws SecurityException
	 */
	private static void writeTamperedFileList() throws IOException,
			SecurityException {
		// Deleting and recreating means the append below writes the whole set from scratch.
		if (tamperedInfoFile.exists()) {
			tamperedInfoFile.delete();
		}
		BufferedWriter seqOut = null;
		if (tamperedInfoFile.createNewFile() && myLogger.isLoggable(Level.FINER))
			myLogger.finer("New tampered file created " + tamperedInfoFile.getPath());
		seqOut = new BufferedWriter(new FileWriter(tamperedInfoFile,true));
		
		try {

		for (final String fileName : tamperedFilesList) {

				seqOut.write(fileName);
				seqOut.newLine();
			}
			seqOut.flush();
			seqOut.close();

		} catch (IOException e) {
			myLogger.severe("Unable to write file names in file system : " + e.getMessage());
		} finally {
			seqOut.close();
		}
	}

	/**
	 * Puts file in a list that have been tampered to access at once to generate
	 * alarm
	 * 
	 * @param fileName
	 *            file name to add in the list
	 * @param count
	 *            No. of user event details tampered
	 */
	public void escalateTampering(String fileName, long count) {
		// Names already in the set, from this run or loaded from the file, are ignored, so each
		// file is reported once.
		if (tamperedFilesList.contains(fileName))
			return;
		else {
			tamperedSequence.put(fileName, count);
			tamperedFilesList.add(fileName);
		}
	}
	/**
	 * A null count makes summarizeT print the path without a count.
	 */
	public void escalateTampering(String fileName) {
		if (tamperedFilesList.contains(fileName))
			return;
		else {
			tamperedSequence.put(fileName, null);
			tamperedFilesList.add(fileName);
		}
	}

	/**
	 * Puts in the hash where file name exists that is to be deleted and count
	 * of user events present in that file so that exact number of user events
	 * lost can be displayed in the alarm raised
	 * 
	 * @param date
	 *            Date for which the file is to be deleted
	 * @param count
	 *            No. of entries present in the file
	 */
	public void escalateDeletion(Long date, long count) {
		// Deleted dates share the set with file names, in string form.
		if (tamperedFilesList.contains(date.toString()))
			return;
		else {
			deletedSequence.put(date, count);
			tamperedFilesList.add(date.toString());
		}
	}

	/**
	 * Set purging days to number of days history to be kept.
	 * 
	 * @param days
	 *            To keep new cycle day after cycle completion.
	 */
	public void setPurgingDays(int days) {
		scanner.setHistory(days);
	}

	/**
	 * Used for converting long sequence to a string date
	 * 
	 * @param date
	 *            Date to be converted in a human readable date format
	 * @return a string containing a linear date
	 */
	private static String formattedDate(Long date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		// The output uses the default locale's month names.
		dateFormat.setLenient(true);
		Date eventDate = dateFormat
				.parse(date.toString(), new ParsePosition(0));
		dateFormat.applyPattern("MMM dd yyyy");
		return dateFormat.format(eventDate);
	}

	/**
	 * used to summarize number of log files tampered
	 * 
	 * @return the summary of log files tampered
	 */
	static StringBuilder summarizeT() {
		StringBuilder summary = new StringBuilder("");
		int count = 1;
		// Returns null when there is nothing to report. raiseAlert only calls this when the map is
		// non-empty.
		if (tamperedSequence.values().size() == 0) {
			return null;
		}
		for (Map.Entry<String, Long> entry : tamperedSequence.entrySet()) {
			if (entry.getValue() != null)
				summary.append("{S. No. ["
						+ (count++)
						+ "] User Event Count ["
						+ entry.getValue().toString()
						+ "] File Path ["
						+ entry.getKey() + "]} ");
			else
				summary.append("{S. No. [" + (count++) + "] [File Path => "
						+ entry.getKey() + "]} ");

			myLogger.finer("User event file tampered. File path : "
					+ entry.getKey());
		}
		return summary;
	}

	/**
	 * used to summarize number of log files deleted
	 * 
	 * @return the summary of log files deleted
	 */
	public static StringBuilder summarizeD() {
		StringBuilder summary = new StringBuilder("");
		int count = 1;
		if (deletedSequence.values().size() == 0) {
			return null;
		}
		for (Map.Entry<Long, Long> entry : deletedSequence.entrySet()) {
			if (entry.getValue() != null)
				summary.append("{S. No. ["
						+ (count++)
						+ "] User Event Count ["
						+ entry.getValue().toString()
						+ "] User Event Date ["
						+ formattedDate(entry.getKey()) + "]} ");
			else
				summary.append("{S. No. [" + (count++)
						+ "] User Event Date [" + formattedDate(entry.getKey())
						+ "]} ");

			myLogger.finer("User event file deleted. User Event Date ["
					+ formattedDate(entry.getKey()) + "]");
		}
		return summary;
	}

	/**
	 * Used to send alerts to administrator about all the tampered or deleted
	 * files.
	 * 
	 */
	public void raiseAlert() {
		if (tamperedSequence.size() > 0) {
			Services.notify(
					NotificationId.USER_EVENT_FILE_TAMPERED, summarizeT()
							.toString());
		}

		if (deletedSequence.size() > 0) {
			Services.notify(
					NotificationId.USER_EVENT_FILE_DELETED, summarizeD()
							.toString());
		}

		try {
			// The set is written before the per-alert maps are cleared. The next alert reports
			// only new entries, while the set keeps blocking repeats after a restart.
			writeTamperedFileList();
		} catch (SecurityException e) {
			myLogger.severe("Error while writing tampered files list. Reason : " + e.getMessage());
		} catch (IOException e) {
			myLogger.severe("Error while writing tampered files list. Reason : " + e.getMessage());
		}

		tamperedSequence.clear();
		deletedSequence.clear();
	}

	/**
	 * Prints start up status of User Event Hash table
	 */
	private void printStartUpStatus() {
		StringBuilder temp = new StringBuilder(
				"User Event Count status at start up: \n");
		for (Map.Entry<Long, Long> entry : userEventList.entrySet()) {
			temp.append("[" + entry.getKey().toString() + "] ["
					+ entry.getValue().toString() + "]\n");
		}
		if (myLogger.isLoggable(Level.FINER) && temp.length() > 0)
			myLogger.finer(temp.toString());
	}

	/**
	 * Used to remove the user event statistics for a purged date
	 * 
	 * @param fileDate
	 *            date which is purged
	 */
	public void removePurgedFileStat(Long fileDate) {
		// After removal, the next sequence generated for that date starts again at 1.
		userEventList.remove(fileDate);
	}

	/**
	 * Returns the status of start up
	 * 
	 * @return the startup call status
	 */
	public boolean isStartupCalled() {
		return startupCalled;
	}
}
