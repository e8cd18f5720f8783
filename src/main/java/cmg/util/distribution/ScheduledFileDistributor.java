/*
 * Base activity that collects incoming events in a shared queue and turns them into distributed
 * files, triggered by record count, by a fixed interval or at daily clock times. localInitialize
 * first lets the subclass fill the configuration fields through doInitialize, derives unset
 * triggers from them and parses the daily schedule. When the subclass asks for standard
 * distribution, it builds a FileWorker, a ConcurrentQueueWatcher over the queue and a
 * TimeSlicedDistributorWorker, in that order. localProcess only enqueues events and notifies the
 * watcher. A change to runtime settings outside the general and notebook profiles tears everything
 * down and runs initialization again.
 */
package cmg.util.distribution;

import cmg.runtime.engine.activity.AbstractDistributorActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.stdapp.distributor.counter.DistributorCounterHandler;
import cmg.stdapp.distributor.worker.ConcurrentQueueWatcher;
import cmg.stdapp.distributor.worker.DistributorWorker;
import cmg.stdapp.distributor.worker.FileProperty;
import cmg.stdapp.distributor.worker.FileWorker;
import cmg.stdapp.distributor.worker.TimeSlicedDistributorWorker;
import cmg.stdapp.distributor.worker.helper.FileUtils;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.priceparameter.SupportSystemType;
import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.PermissionException;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class ScheduledFileDistributor extends AbstractDistributorActivity {

	/**
	 * Unbounded queue handed to the queue watcher; localProcess is the producer, so offer never
	 * rejects an event for lack of room.
	 */
	protected LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

	protected FileWorker fileWorker;
	protected ConcurrentQueueWatcher queueWatcher;
	protected TimeSlicedDistributorWorker timeSlicedDistributorWorker;

	protected DistributorWorker fileDistributor;

	protected SubComponentLogger subComponentLogger;

	protected String filePattern;

	protected String fileNameStructure;

	protected boolean diskDistributionRequired = false;

	/**
	 * Interval for periodic distribution; zero means no interval thread is started, and a non-zero
	 * value also becomes the default time trigger.
	 */
	protected long distributionInterval;

	/**
	 * Semicolon-separated list of daily times in H:mm form, for example "9:05;18:00"; the empty
	 * default yields no scheduled distributions.
	 */
	protected String distributionSchedule = "";

	/**
	 * Rebuilt on each initialization, so a runtime change replaces rather than extends the
	 * schedule.
	 */
	protected List<Date> scheduledDateList;

	// This field indicates if files should be compressed.
	protected FileUtils.CompressionType fileCompressionType = FileUtils.CompressionType.COMPRESSION_TYPE_NONE;
	protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;
	protected boolean isBlockedOutputRequired;
	protected String fillerCharacter;
	protected int blockCapacity;
	protected final String indexHolderFileNameLocation = Services.getEtcPath() + File.separator;
	protected IniFile iniFile = null;

	protected static final String INDEX_VALUE = "index";
	protected int seqno = 0;

	protected String workingDir;
	protected String temporaryDir;

	protected String delimiter;

	/**
	 * Together with indexStartValue this gives the index range copied into the FileProperty as
	 * index end and start.
	 */
	protected int maxIndexValue = 999999;
	protected int indexStartValue = 1;

	/**
	 * When non-zero and the record trigger is left at zero, initialization copies this value into
	 * recordSizeBasedTriggerCriteria.
	 */
	protected int maxRecordsPerFile;
	protected boolean resetIndexAtStart = true;

	protected boolean createPathIfNotExists = true;

	/**
	 * Zero means unset for both triggers; they are filled from maxRecordsPerFile and
	 * distributionInterval during initialization.
	 */
	protected int recordSizeBasedTriggerCriteria;
	protected long timeBasedTriggerCriteria;

	/**
	 * Fair lock behind the reader and writer lock hooks; it is created lazily and survives
	 * re-initialization.
	 */
	private ReadWriteLock readWriteLock;

	protected boolean isAsciiEncodingRequired = true;
	/**
	 * Passed to the FileProperty only when ASCII encoding is required.
	 */
	protected Object eventList[][];

	/**
	 * Static, so initialization is serialized across every instance of every subclass, not just
	 * within one activity.
	 */
	public static Object mutex = new Object();

	/**
	 * Single request signature returned for every transaction and listed as the only supported
	 * one.
	 */
	private static final SignatureMetaData SIGNATURE = new BasicRequestSignature("Distribute",
			"Distribution request.", 1, "Request");

	protected DistributorCounterHandler distributorCounterHandler;

	/**
	 * Turns the two-character escape text typed in configuration into the real control character,
	 * e.g. the text backslash-t becomes a tab. Any other value leaves this.delimiter unchanged,
	 * since the parameter shadows the field; a null argument throws NullPointerException.
	 */
	protected void checkDREncoderConfiguration(String delimiter) {
		if (delimiter.equals("\\n"))
			this.delimiter = "\n";
		else if (delimiter.equals("\\t")) {
			this.delimiter = "\t";
		} else if (delimiter.equals("\\r"))
			this.delimiter = "\r";
	}

	@Override
	protected void localInitialize() throws ActivitySetupException {

		// Synchronization is required to ensure initialization and clean-up processes are not
		// performed at the same too.
		synchronized (mutex) {
			subComponentLogger = getSubComponentLogger();

			try {
				distributorCounterHandler = new DistributorCounterHandler();

				// Must run first: the trigger defaults, the schedule and the file property below
				// all read fields the subclass sets here.
				doInitialize();

				// for ex, if the interval time is 1 hours. and the maxCriteria is 100. it's better to
				// set the triggercritera to 100.
				if (maxRecordsPerFile != 0 && recordSizeBasedTriggerCriteria == 0) {
					recordSizeBasedTriggerCriteria = maxRecordsPerFile;
				}

				if (distributionInterval != 0 && timeBasedTriggerCriteria == 0) {
					timeBasedTriggerCriteria = distributionInterval;
				}

				// Get the date for scheduled time-based distribution
				parseScheduledDistributionTime();

				// Subclasses that return false get no workers, so localProcess must not be reached
				// for them, as it dereferences queueWatcher.
				if (isStandardDistributionRequired()) {
					initializeStandardDistribution();
				}

				doSpecificInitialization();
			}

			catch (Exception e) {
				// Releases whatever was built before the failure; setup and runtime exceptions are
				// then rethrown with their original type.
				localCleanup();
				if (e instanceof ActivitySetupException) {
					throw (ActivitySetupException) e;
				} else if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				}
			}
		}
		// A fair lock, created once on the first initialization and kept across re-initialization
		// after a runtime change.
		if (readWriteLock == null) {
			// Created outside the mutex block.
			readWriteLock = new ReentrantReadWriteLock(true);
		}
	}

	protected abstract void doInitialize() throws ActivitySetupException;

	protected abstract boolean isStandardDistributionRequired() throws ActivitySetupException;

	protected abstract void doSpecificInitialization() throws ActivitySetupException;

	/**
	 * Builds one future Date per token by prefixing today's date. Example at 14:30: "18:00" gives
	 * today 18:00, while "9:05" is already past and is moved to tomorrow 09:05. A malformed token
	 * aborts initialization with ActivitySetupException.
	 */
	private void parseScheduledDistributionTime() throws ActivitySetupException {
		StringTokenizer tkz = new StringTokenizer(distributionSchedule, ";", false);
		// Date format for today's date prefix.
		SimpleDateFormat todayFormat = new SimpleDateFormat("yyyyMMdd ");
		// Date format for parsing.
		SimpleDateFormat scheduleFormat = new SimpleDateFormat("yyyyMMdd H:mm");

		scheduledDateList = new ArrayList<Date>();
		while (tkz.hasMoreTokens()) {
			try {
				// Parse current scheduled time.
				Date now = new Date();
				Date scheduleDate = scheduleFormat.parse(todayFormat.format(now) + tkz.nextToken());
				if (scheduleDate.compareTo(now) < 0) {
					// Schedule time is before current time. Means that it should be the distribution
					// time for the following day.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(scheduleDate);
					calendar.add(Calendar.DATE, 1);
					scheduleDate = calendar.getTime();
				}
				scheduledDateList.add(scheduleDate);
			} catch (ParseException e) {
				throw new ActivitySetupException("Failed to parse date for distribution schedule.", e);
			}
		}
	}

	/**
	 * Wires the distribution chain; fileDistributor is whatever the subclass assigned before this
	 * runs, and the FileWorker is shared by the watcher and the time-sliced worker.
	 */
	private void initializeStandardDistribution() throws ActivitySetupException {
		FileProperty fileProperty = setFileProperty();

		try {
			this.fileWorker = new FileWorker(fileProperty, fileDistributor, subComponentLogger,
					distributorCounterHandler);
		} catch (PermissionException e) {
			throw new ActivitySetupException(e.getMessage(), e);
		}

		boolean distributorMode = false;

		// When the time trigger equals the distribution interval, the queue watcher runs in distributor mode
		// and no separate interval thread is started.
		if (timeBasedTriggerCriteria == distributionInterval) {
			distributorMode = true;
		}

		queueWatcher = new ConcurrentQueueWatcher(recordSizeBasedTriggerCriteria, timeBasedTriggerCriteria, queue,
				subComponentLogger, fileWorker, distributorMode);
		timeSlicedDistributorWorker = new TimeSlicedDistributorWorker(queueWatcher, fileWorker, subComponentLogger);

		// A separate interval thread runs only when a distinct time trigger was configured
		// alongside a non-zero interval.
		if (distributionInterval != 0 && !distributorMode) {
			timeSlicedDistributorWorker.initializeTimeSlicedThread(distributionInterval);
		}
		// One scheduled thread per parsed daily time.
		for (Date date : scheduledDateList) {
			timeSlicedDistributorWorker.initializeScheduledDistributorThread(date);
		}
	}

	/**
	 * Copies the configuration fields into a new FileProperty for the FileWorker. delimiter must
	 * be non-null here, or equals throws NullPointerException.
	 */
	private FileProperty setFileProperty() {
		FileProperty fileProperty = new FileProperty();
		fileProperty.setActivityName(getName());
		fileProperty.setCompressionType(fileCompressionType);
		fileProperty.setCreatePathIfNotExists(createPathIfNotExists);
		fileProperty.setWorkingDirectory(workingDir);
		fileProperty.setTemporaryDir(temporaryDir);
		fileProperty.setFileNameStructure(fileNameStructure);
		fileProperty.setIndexEnd(maxIndexValue);
		fileProperty.setIndexStart(indexStartValue);
		fileProperty.setMaxRecordPerFile(maxRecordsPerFile);
		fileProperty.setResetIndexAtStart(resetIndexAtStart);
		// Rewrites the field itself, so the tab replacement also persists for later reads of
		// delimiter.
		if (delimiter.equals("\\009") || delimiter.equals("\\t")) {
			delimiter = "\t";
		}
		fileProperty.setDelimeter(delimiter);
		fileProperty.setAsciiEncodingRequired(isAsciiEncodingRequired);
		fileProperty.setBlockCapacity(blockCapacity);
		fileProperty.setBlockedOutputRequired(isBlockedOutputRequired);
		fileProperty.setFillerCharacter(fillerCharacter);
		if (isAsciiEncodingRequired) {
			fileProperty.setEventList(eventList);
		}

		return fileProperty;
	}

	/**
	 * A method to acquire the readers lock.
	 */
	@Override
	protected void getReadersLock() {
		// Failures, including a NullPointerException if the lock was never created, are logged
		// rather than propagated to the caller.
		try {
			this.readWriteLock.readLock().lock();
		} catch (Exception exception) {
			subComponentLogger.getLogger(SubComponent.Workflow).severe(
					"Unexpected error occurred while obtaining readers lock. Reason: " + exception.getMessage());
		}
	}

	/**
	 * A method to release the readers lock.
	 */
	@Override
	protected void releaseReadersLock() {
		try {
			// Unlocking a read lock this thread does not hold throws IllegalMonitorStateException,
			// which ends up here and is only logged.
			this.readWriteLock.readLock().unlock();
		} catch (Exception exception) {
			subComponentLogger.getLogger(SubComponent.Workflow).severe(
					"Unexpected error occurred while releasing readers lock. Reason: " + exception.getMessage());
		}
	}

	/**
	 * A method to acquire the writers lock.
	 */
	@Override
	protected void getWritersLock() {
		try {
			// As with the read lock, failures here are logged and not rethrown.
			this.readWriteLock.writeLock().lock();
		} catch (Exception exception) {
			subComponentLogger.getLogger(SubComponent.Workflow).severe(
					"Unexpected error occurred while obtaining writers lock. Reason: " + exception.getMessage());
		}
	}

	/**
	 * A method to release the writers lock.
	 */
	@Override
	protected void releaseWritersLock() {
		try {
			// Same logging-only handling for a write lock not held by the current thread.
			this.readWriteLock.writeLock().unlock();
		} catch (Exception exception) {
			subComponentLogger.getLogger(SubComponent.Workflow).severe(
					"Unexpected error occurred while releasing writers lock. Reason: " + exception.getMessage());
		}
	}

	@Override
	protected void localCleanup() {
		// Each worker is null-checked because initialization may have failed before it was built;
		// workers stop from the time-sliced side inward before the subclass hook runs.
		if (timeSlicedDistributorWorker != null) {
			timeSlicedDistributorWorker.cleanUp();
		}
		if (queueWatcher != null) {
			queueWatcher.cleanUp();
		}
		if (fileWorker != null) {
			fileWorker.cleanUp();
		}
		doSpecificCleanUp();
	}

	@Override
	public void stopAndDrain() {
		// Same teardown order as localCleanup, but ends with the subclass drain hook instead of
		// its cleanup hook.
		if (timeSlicedDistributorWorker != null) {
			timeSlicedDistributorWorker.cleanUp();
		}
		if (queueWatcher != null) {
			queueWatcher.cleanUp();
		}
		if (fileWorker != null) {
			fileWorker.cleanUp();
		}
		doSpecificStopAndDrain();
	}

	protected abstract void doSpecificStopAndDrain();

	protected abstract void doSpecificCleanUp();

	@Override
	protected ProcessingResults localProcess(Transaction transaction) {
		// Always reports success once queued; writing and distribution happen later on the watcher
		// and worker threads.
		queue.offer(transaction.getEvent());
		queueWatcher.notifyAdd();
		return ProcessingResults.SUCCESS;
	}

	/*
	 * Overide changeActivityRuntimeProperties method super class to re-Initialize whenever Runtime configuration
	 * outside the general and notebook profiles get change.
	 */

	@Override
	protected void changeActivityRuntimeProperties(RuntimeIniValues aBunchOfChanges, MM_Message message)
			throws RuntimeProfileChangedException {
		try {
			/*
			 * Call loadRuntimeSettings method to set all the variables with new values in 'aBunchOfChanges' to parent
			 * according to their datatype.
			 */
			loadRuntimeSettings(aBunchOfChanges, message);

			/*
			 * Re-initialize the Subclass only if a variable outside the general and notebook profiles has changed.
			 */
			boolean flag = false;
			// Any changed variable whose name lacks both profile markers is enough to force
			// re-initialization, so the loop stops at the first one.
			for (String name : aBunchOfChanges.getVariables(this.getShortName())) {
				if (name.contains("GeneralProfile.") || name.contains("NoteBookProfile.")) {
					continue;
				} else {
					flag = true;
					break;
				}
			}

			if (flag) {
				// re-initialize the Subclass.
				try {
					// The finally block guarantees initialization is attempted even if cleanup
					// throws; the existing fair lock is kept, since localInitialize only creates
					// it when null.
					localCleanup();
				}

				finally {
					localInitialize();
				}
			}
		} catch (Exception exception) {
			this.subComponentLogger.getLogger(SubComponent.Workflow).severe(
					"Cannot set new runtime properties. Reason : " + exception.getMessage());
			// Every failure, checked or not, is logged and reported as
			// RuntimeProfileChangedException with the concrete class name.
			throw new RuntimeProfileChangedException("Unable to set changed runtime properties in "
					+ this.getClass().getName() + " :\n" + exception.getMessage());
		}

	}

	@Override
	public SignatureMetaData getSignature(Transaction request) {
		return SIGNATURE;
	}

	@Override
	public Collection<SignatureMetaData> listSupportedSignatures() {
		// Fixed-size list holding the one signature.
		return Arrays.asList(SIGNATURE);
	}

	@Override
	public Map<String, String[]> getCounterDefinitionForPM() {
		// LinkedHashMap keeps the five counters in the order they are added below.
		Map<String, String[]> monitors = new LinkedHashMap<String, String[]>();
		String className = "cmg.stdapp.distributor.counter.DistributorCounterForPM";
		String category = getSystem().getConfig().getCollectionName() + "/" + belongsTo().getConfigName()
				+ " counters";

		// get activity name by trimming the cyclicName of this workflow.
		String activityName = getName().substring(getName().lastIndexOf("/") + 1);
		String configCounterName = getSystem().getConfig().getCollectionName() + "/" + belongsTo().getConfigName()
				+ "." + activityName;
		String[] monitorInfo;
		// add counter info in custom counter (graph).
		monitorInfo = new String[] { "The number of records which failed to be written into file.", category,
				className, "getFailedRecordsCount", getName() };
		monitors.put(configCounterName + ": Failed, Records", monitorInfo);

		monitorInfo = new String[] { "Number of files created for distribution.", category, className,
				"getFileCreatedCount", getName() };
		monitors.put(configCounterName + ": Created, No of Files", monitorInfo);

		monitorInfo = new String[] { "Number of Files distributed through Primary FTP.", category, className,
				"getTransferThroughPFTPCount", getName() };
		monitors.put(configCounterName + ": Success, Files through Primary FTP", monitorInfo);

		monitorInfo = new String[] { "Number of Files distributed through Secondary FTP.", category, className,
				"getTransferThroughSecFTPCount", getName() };
		monitors.put(configCounterName + ": Success, Files through Secondary FTP", monitorInfo);

		monitorInfo = new String[] { "Number of files successfully distributed to disk.", category, className,
				"getDiskDistributionSuccessCount", getName() };
		monitors.put(configCounterName + ": Success, Disk Distribution", monitorInfo);

		return monitors;
	}

	public SupportSystemType getSupportSystemType() {
		return supportSystemType;
	}

	public void setSupportSystemType(SupportSystemType supportSystemType) {
		this.supportSystemType = supportSystemType;
	}

	/**
	 * Called at the start of every initialization, so it must be usable before doInitialize has
	 * run.
	 */
	protected abstract SubComponentLogger getSubComponentLogger();
}
