/*
 * Receives distribution requests as events, encodes each event into a byte record and queues it
 * for background workers that write records into files and deliver them to a local disk directory
 * and/or an FTP or SFTP host. Initialization reads three profiles and derives the working
 * directory, file pattern, compression, schedule and FTP settings from them. It then either starts
 * standalone schedulers, or builds the file worker, queue watcher, time-sliced worker and ASN.1
 * template that localProcess relies on. A runtime profile change reruns cleanup and
 * initialization, and initialization is serialized by a static mutex.
 */
package cmg.stdapp.cdrdistributor;

import cmg.protocols.cdr.asn1.exception.EncodingException;
import cmg.protocols.cdr.asn1.exception.InvalidParameterValueException;
import cmg.protocols.cdr.asn1.exception.ParameterNotSetException;
import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asnparser.ASN1Parser;
import cmg.protocols.cdr.asnparser.DataUnit;
import cmg.protocols.ftp.FtpException;
import cmg.runtime.engine.activity.AbstractDistributorActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.stdapp.cdrdistributor.worker.ConcurrentQueueWatcher;
import cmg.stdapp.cdrdistributor.worker.DistributorProperty;
import cmg.stdapp.cdrdistributor.worker.FTPProperty;
import cmg.stdapp.cdrdistributor.worker.FTPWorker;
import cmg.stdapp.cdrdistributor.worker.FileDistributor;
import cmg.stdapp.cdrdistributor.worker.FileProperty;
import cmg.stdapp.cdrdistributor.worker.FileWorker;
import cmg.stdapp.cdrdistributor.worker.StandaloneSchedulers;
import cmg.stdapp.cdrdistributor.worker.TimeSlicedDistributorWorker;
import cmg.stdapp.cdrdistributor.worker.helper.FileUtils;
import cmg.stdapp.cdrdistributor.worker.helper.FileUtils.CompressionType;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.cdrdistributor.profiles.AlternateFTPProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.cdrdistributor.profiles.CommonDistributorProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.cdrdistributor.profiles.FtpDistributorProfile;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.priceparameter.SupportSystemType;
import com.ericsson.cm.common.util.FilePathResolver;
import com.ericsson.cm.common.util.PermissionException;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.exception.LoginException;

/**
 * Distributor class is the primary class which handles all the requests that are sent to CDR Distributor.
 * It acts as an entry point for the CDRDistributor activity.
 * 
 */
public class Distributor extends AbstractDistributorActivity implements MapInput {

    
    /**
     * Compared by exact, case-sensitive match with the ftpType profile value in setFtpProperty;
     * any value other than these three is treated as standard FTP.
     */
    private static final String     FTP_TYPE_DISABLED           = "Disabled";    
    private static final String     FTP_TYPE_SFTP               = "SFTP"; 
    private static final String     FTP_TYPE_STANDALONE_FTP     = "Stand alone FTP";
    /**
     * The single signature returned for every request, whatever the transaction holds.
     */
    private static final SignatureMetaData SIGNATURE            = new BasicRequestSignature("Distribute", "Distribution request.",
                                                                                       Integer.valueOf(1),
                                                                                       "Request");
    
    /**
     * Time-sliced distribution interval in milliseconds, taken from the profile value in seconds
     * times 1000; zero means no time-sliced thread is started.
     */
    private long                    schedulingVal;
    /**
     * Created once with the object and never replaced, so each re-initialization hands this same
     * queue to a new queue watcher; offer on it is not bounded by a small capacity.
     */
    private LinkedBlockingQueue<byte[]> myQueue                 = new LinkedBlockingQueue<byte[]>();
    /**
     * Record template parsed from the ASN.1 schema in initializeParser; localProcess works on a
     * clone per transaction and never fills this instance directly.
     */
    private DataUnit                dataUnit;
    private FileWorker              myFileWorker;
    private FileDistributor         fileDistributor;
    private ConcurrentQueueWatcher  queueWatcher;
    private TimeSlicedDistributorWorker timeSlicedDistributorWorker;
    private CommonDistributorProfile commonConfig;
    /**
     * Resolved root directory plus the activity name, with both slash kinds normalized to the
     * platform separator.
     */
    private String                  workingDir;
    /**
     * Rebuilt on every initialization by parseScheduledDistributionTime; one scheduled
     * distribution thread is started per entry.
     */
    private List<Date>              scheduledDateList;
    /**
     * Null when no disk directory is configured; otherwise the directory part of the configured
     * disk path.
     */
    private String                  strdiskDir;
    private FtpDistributorProfile   ftpConfig;
    private AlternateFTPProfile     alternateFTPConfig;
    /**
     * The three flags are reset and recomputed on every initialization, by checkDiskConfiguration
     * and setFtpProperty.
     */
    private boolean                 diskDistributionRequired    = false;
    private boolean                 ftpDistributionRequired     = false;
    private boolean                 standaloneFtpRequired       = false;
    private FTPWorker               ftpWorker;
    private FTPProperty             ftpProperty;
    private FileProperty            fileProperty;
    private DistributorProperty     distributorProperty;
    private StandaloneSchedulers    standaloneSchedulers;
    private Logger                  myLogger;
    private String                  filePattern;
    /**
     * Fixed timeout copied into every FTPProperty built by setFtpProperty.
     */
    private static final int        ftpTimeOutValue             = 10000;
    public static final int         STATE_LENGTH                = 3;
    private int                     myTimeSliceInterval;
    private int                     myBlockSize;
    /**
     * Stays NONE until initialization reads the compress profile value.
     */
    private CompressionType         myCompressionType           = CompressionType.COMPRESSION_TYPE_NONE;
    /**
     * Fair read/write lock, created at the end of the first localInitialize and reused afterwards.
     */
    private ReadWriteLock           readWriteLock;
    /**
     * Static, so it is shared by every Distributor instance and makes their initializations run
     * one at a time.
     */
    public static Object            mutex                       = new Object();
       
    /**
     * Replaced from the supportSystem profile value during initialization; the license check and
     * price parameter counter type depend on it.
     */
    protected SupportSystemType     supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;
    
    /**
     * Method to validate the parameters that are got dynamically from the runtime profile associated.
     * e.g. workingdir, filePattern
     * 
     * @throws ActivitySetupException
     */
    private void checkCommonConfiguration() throws ActivitySetupException {
        // Check working directory
        String workingDirRoot = FilePathResolver.getPath(commonConfig.workingDir.getValueAsString());
        // The root must pass checkDirectory (created only when createLocalDir is set), while the
        // per-activity subdirectory below it is always created.
        FileUtils.checkDirectory(workingDirRoot, true, commonConfig.createLocalDir.getBooleanValue(), myLogger);
        // Example: root "/data/cdr" and activity "Dist1" give "/data/cdr/Dist1" on a Unix
        // platform; a mixed path such as "C:/data\cdr" also ends up with a single separator kind.
        workingDir = (workingDirRoot + File.separator + getName()).replace('\\', File.separatorChar).replace('/', File.separatorChar);
        
        try {
            // A permission failure is rethrown as a setup failure, so initialization stops before
            // any worker is built.
            FileUtils.createDirectory(workingDir, myLogger);
        } catch (PermissionException e) {
            throw new ActivitySetupException(e.getMessage(), e);
        }
        // Check file pattern
        if (commonConfig.fileName.getValueAsString().length() != 0) {
            filePattern = FileUtils.getFilePattern(commonConfig.fileName.getValueAsString(), myLogger);
        }
    }
    
    /**
     * Method to check for the Disk Directory Path configuration of the file where to be dumped.
     * 
     * @throws ActivitySetupException
     */
    private void checkDiskConfiguration() throws ActivitySetupException {
        // Reset first so that clearing DiskDir in the profile turns disk distribution off at the
        // next re-initialization.
        diskDistributionRequired = false;
        strdiskDir = null;
        if (commonConfig.DiskDir.getValueAsString().length() > 0) {
            strdiskDir = commonConfig.DiskDir.getValueAsString();
            diskDistributionRequired = true;
            // Only the directory part of the configured path is kept and checked, created when
            // createLocalDir is set.
            strdiskDir = FileUtils.getDirNameFromPattern(strdiskDir);
            FileUtils.checkDirectory(strdiskDir, true, commonConfig.createLocalDir.getBooleanValue(), myLogger);
        }
    }   
    
    /**
     * Method to check the value compression type as per the configuration.
     * 
     * @param compressionType value for compression as an input
     * @return compressionType enum value type 
     */
    private CompressionType checkCompressionType(String compressionType) {
        CompressionType returnValue = null;
        // Matches the enum string forms exactly; an empty or unrecognized value falls back to no
        // compression instead of failing.
        if (compressionType.equals(CompressionType.COMPRESSION_TYPE_GZIP.toString())) {
            returnValue = CompressionType.COMPRESSION_TYPE_GZIP;
        } else if (compressionType.equals(CompressionType.COMPRESSION_TYPE_ZIP.toString())) {
            returnValue = CompressionType.COMPRESSION_TYPE_ZIP;
        } else {
            returnValue = CompressionType.COMPRESSION_TYPE_NONE;
        }
        return returnValue;
    }  
    
    /**
     * Encodes the event of the transaction and puts the encoded record in the queue, from where
     * it is picked up by the QueueWatcher and distributed as per the activity configuration.
     * 
     * @param transaction the transaction holding the event to distribute
     * @return ProcessingResults.SUCCESS once the record is queued, else FAIL
     */
    
    protected ProcessingResults localProcess(Transaction transaction) {
        byte []encodedData = null;
        // A fresh clone per call keeps values from one event out of the shared template.
        DataUnit subDU = dataUnit.getClonedObject();
        MapEvent mapEvent = transaction.getEvent();
        try{
            subDU.populateValues(mapEvent);
            encodedData = subDU.encode();
            // The first byte of every encoded record is overwritten with the fixed value 0xa6
            // before queuing, so all queued records start with the same byte.
            encodedData[0] = (byte) (0xa6 & 0xff);
            myQueue.offer(encodedData);
            // The watcher is told after the record is already in the queue, so it always sees the
            // new record when it checks.
            queueWatcher.notifyAdd(); 
            return ProcessingResults.SUCCESS;
        } catch (ParameterNotSetException e) {
            myLogger.log(Level.SEVERE, e.getMessage(), e);
        } catch (InvalidParameterValueException e) {
            myLogger.log(Level.SEVERE, e.getMessage(), e);
        } catch (EncodingException e) {
            myLogger.log(Level.SEVERE, e.getMessage(), e);
        }           
        // The record is dropped, so the transaction fails before it is routed on.
        transaction.fail();
        return ProcessingResults.FAIL;
    }
    
    /**
    * Initializes the activity: reads the profiles and sets up either the standalone
    * distribution or the Queue Watcher based distribution together with the parser.
    * 
    */
    
    public final void localInitialize() throws ActivitySetupException {
        // Holding the static mutex serializes setup across all Distributor instances, including
        // re-initialization triggered by profile changes.
        synchronized (mutex) {
            try {
                // This call sets standaloneFtpRequired through setFtpProperty, so it must run
                // before the branch below.
                initializeCommonProperties();
                if (standaloneFtpRequired) {
                   initializeStandaloneDistribution();
                } else {
                   initializeStandardDistribution();
                   // The ASN.1 template is only needed when records are encoded by localProcess;
                   // standalone mode allows no incoming connections, so it skips parsing.
                   initializeParser();
                }
            } catch (Exception e) {
                // Workers created before the failure are cleaned up before the exception is
                // rethrown.
                localCleanup();
                if (e instanceof ActivitySetupException) {
                    throw (ActivitySetupException) e;
                } else if (e instanceof RuntimeException) {
                    throw (RuntimeException) e; 
                }
            } 
        }
        // Fair mode hands the lock out roughly in arrival order. The lock is created only after
        // the first setup completes, and it is kept across re-initialization.
        if (readWriteLock == null) {
            readWriteLock = new ReentrantReadWriteLock(true);
        }
    }
    
    /**
    * Method to set the File Properties which is then used to initialize the File Worker thread 
    * and Time Sliced Distributor thread
    * 
    */
    private void initializeStandardDistribution() throws ActivitySetupException {
        // The file property must be filled before getWorker, and it uses the workingDir computed
        // in checkCommonConfiguration.
        setFileProperty();
        try {
            myFileWorker = FileWorker.getWorker(fileProperty, this);
        } catch (PermissionException e) {
            throw new ActivitySetupException(e.getMessage(), e);
        }
        myTimeSliceInterval = commonConfig.timeSlice.getIntValue();
        myBlockSize = commonConfig.blockSize.getIntValue();
        // The watcher gets the same queue that localProcess fills, together with the block size
        // and time slice read just above.
        queueWatcher = new ConcurrentQueueWatcher(myBlockSize, myTimeSliceInterval, myQueue, myLogger, myFileWorker);
        timeSlicedDistributorWorker = new TimeSlicedDistributorWorker(queueWatcher, myFileWorker, myLogger);
        // A zero interval starts no time-sliced thread, but scheduled threads are still started,
        // one per parsed date.
        if (schedulingVal != 0) {
            timeSlicedDistributorWorker.initializeTimeSlicedThread(schedulingVal);
        } 
        for (Date date: scheduledDateList) {
            timeSlicedDistributorWorker.initializeScheduledDistributorThread(date);
        }           
    }
    
    /**
    * Method to initialize the CommonDistributorProfile, FTP and Alternate FTPProfiles
    * 
    */
    private void initializeCommonProperties() throws ActivitySetupException{
        // Order matters: schedule, compression, disk and common checks set the fields that
        // setFtpProperty and setFileDistributorProperty copy, and ftpWorker must exist before
        // setFileDistributorProperty stores it.
        myLogger = getLogger();
        commonConfig = getSystem().getProfile(CommonDistributorProfile.class);
        ftpConfig = getSystem().getProfile(FtpDistributorProfile.class);
        alternateFTPConfig = getSystem().getProfile(AlternateFTPProfile.class);
        // Example: a profile value of 30 seconds gives 30000 milliseconds.
        schedulingVal = 1000*commonConfig.schedulingVal.getIntValue();
        parseScheduledDistributionTime();
        myCompressionType = checkCompressionType(commonConfig.compress.getValueAsString());
        checkDiskConfiguration();
        checkCommonConfiguration();
        setFtpProperty();
        ftpWorker = new FTPWorker(ftpProperty, myLogger, getName());
        setFileDistributorProperty();

        supportSystemType = SupportSystemType.checkSupportSystemType(commonConfig.supportSystem.getValueAsString());        
        // Setup fails only when the license check fails and the system configuration is not
        // protected.
        if (!SupportSystemType.checkSupportSystemLicense(supportSystemType, true) && !getSystem().getConfig().isProtected()) {
            throw new ActivitySetupException("Failed to get License for " + supportSystemType + "in Activity " + getName());
        }
        // Tells the base activity that a back end is present and sets the price parameter counter
        // type for this support system with the "kdr" key.
        isBackEndPresent = true;
        priceParameterCounterType = PricingParameterHelper.getPricePrameterCounterType(supportSystemType, "kdr");
        fileDistributor = new FileDistributor(distributorProperty, myLogger);
        fileDistributor.initialize();
        // The FTP configuration is checked only when FTP is enabled; on any of the three failures
        // the connection is closed before setup fails.
        if (ftpDistributionRequired) {
            try {
                ftpWorker.checkFTPConfiguration(getSystem());
            } catch (FtpException ftp) {
                ftpWorker.disconnectFTPConnection();
                throw new ActivitySetupException(ftp.getMessage());
            } catch (LoginException le) {
                ftpWorker.disconnectFTPConnection();
                throw new ActivitySetupException(le.getMessage());
            } catch (ActivitySetupException ae) {
                ftpWorker.disconnectFTPConnection();
                throw ae;
            }
        }
        // 0: standalone distribution, 1: distribution from the queue watcher
        if (standaloneFtpRequired) {
            fileDistributor.notifyDistribution(FileDistributor.STANDALONE_FTP);
        } else {
            fileDistributor.notifyDistribution(FileDistributor.STANDARD_FTP);
        } 
    }
    
    /**
     * Snapshot of the values derived so far; it must be built after the disk, common and FTP
     * checks and the FTPWorker creation, or it would copy stale or null values.
     */
    private void setFileDistributorProperty() {
        distributorProperty = new DistributorProperty();
        distributorProperty.setCompressionType(myCompressionType);  
        distributorProperty.setDirectoryPath(workingDir);
        distributorProperty.setDiskDistributionDirPath(strdiskDir);
        distributorProperty.setDiskDistributionRequired(diskDistributionRequired);
        distributorProperty.setFtpDistributionRequired(ftpDistributionRequired);
        distributorProperty.setFtpWorker(ftpWorker);
        distributorProperty.setFilePattern(filePattern);
    }

    /**
    * Method to parse the configured distribution times into the list of scheduled dates.
    * Times already passed today are scheduled for the next day.
    * 
    * @throws ActivitySetupException
    */
    
    private void parseScheduledDistributionTime() throws ActivitySetupException {
        // Entries are separated by ";" and the separators are not returned; an empty value yields
        // no tokens and an empty schedule list.
        StringTokenizer tkz = new StringTokenizer(commonConfig.distTimes.getValueAsString(), ";", false);
        // Today's date plus a trailing space is prefixed to each entry, so "14:05" becomes today's
        // date followed by "14:05" and parses in the "yyyyMMdd H:mm" form.
        DateFormat todayFormat = new SimpleDateFormat("yyyyMMdd ");
        DateFormat scheduleFormat = new SimpleDateFormat("yyyyMMdd H:mm");  
        
        scheduledDateList = new ArrayList<Date>();
        
        while (tkz.hasMoreTokens()) {
            Date scheduleDate;
            Date now;
            try {
                // The current time is taken again for each entry, so each comparison uses a fresh
                // value.
                now = new Date();   
                scheduleDate = scheduleFormat.parse(todayFormat.format(now)+ tkz.nextToken());
                // A time that is already earlier than now moves to the same time tomorrow, one
                // calendar day on. At 15:00, "14:05" is scheduled for tomorrow 14:05 and "16:30"
                // for today 16:30.
                if (scheduleDate.compareTo(now) < 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(scheduleDate);
                    calendar.add(Calendar.DATE, 1);
                    scheduleDate = calendar.getTime();
                }
                scheduledDateList.add(scheduleDate);
            } catch (ParseException e) {
                // One malformed entry fails the whole setup rather than being skipped.
                throw new ActivitySetupException("Failed to parse date for distribution schedule.", e);
            }               
        }       
    }   
    
    /**
     * Relies on the fileDistributor created in initializeCommonProperties, and applies the same
     * interval and schedule rules as the standard path.
     */
    private void initializeStandaloneDistribution() {
        standaloneSchedulers = new StandaloneSchedulers(fileDistributor, myLogger);
        if (schedulingVal != 0) {
            standaloneSchedulers.initializeTimeSlicedThread(schedulingVal);
        } 
        for (Date date: scheduledDateList) {
            standaloneSchedulers.initializeScheduledDistributorThread(date);
        }   
    }
    
    private void initializeParser() throws ActivitySetupException {
        // Schema file and root type name used for the encoded record layout.
        ASN1Parser parser = new ASN1Parser("OnlineCreditControlRecord.asn1");
        try {
            dataUnit = parser.parse("OnlineCreditControlRecord");
        } catch (ParserException e) {
            throw new ActivitySetupException(e);
        } catch (Exception e) {  
            throw new ActivitySetupException(e);
        }       
    }
    
    private void setFtpProperty() throws ActivitySetupException {
        ftpProperty = new FTPProperty();
        // Both flags are cleared first, so a profile switched to "Disabled" turns FTP off at the
        // next re-initialization.
        ftpDistributionRequired = false;
        standaloneFtpRequired = false;
        String strFtpType = ftpConfig.ftpType.getValueAsString();
        // With "Disabled", ftpProperty stays a freshly created, unfilled object.
        if (strFtpType.compareTo(FTP_TYPE_DISABLED) != 0){
            ftpDistributionRequired = true;
            ftpProperty.setAlternateFTP(ftpConfig.alternateFTP.getBooleanValue());
            ftpProperty.setAlternateHost(alternateFTPConfig.alternateHost.getValueAsString());
            // The alternate host credentials, port and directory are only read when an alternate
            // host name is configured.
            if (ftpProperty.getAlternateHost().length() != 0){
                ftpProperty.setAlternateHostLoginName(alternateFTPConfig.alternateHostloginName.getValueAsString());
                ftpProperty.setAlternateHostLoginPassword(alternateFTPConfig.alternateHostloginPassWord.getValueAsString());
                ftpProperty.setAlternateHostPortNumber(alternateFTPConfig.alternateHostportNumber.getIntValue());
                ftpProperty.setAlternateHostRemoteDirectory(alternateFTPConfig.alternateHostremoteDir.getValueAsString());
            }
            ftpProperty.setCreateRemoteDirectory(ftpConfig.createRemoteDir.getBooleanValue());
            ftpProperty.setFtpType(ftpConfig.ftpType.getValueAsString());
            ftpProperty.setHostName(ftpConfig.host.getValueAsString());
            ftpProperty.setLoginName(ftpConfig.loginName.getValueAsString());
            ftpProperty.setLoginPassword(ftpConfig.loginPassWord.getValueAsString());
            ftpProperty.setMode(ftpConfig.mode.getBooleanValue());
            ftpProperty.setPortNumber(ftpConfig.portNumber.getIntValue());
            ftpProperty.setRemoteDirectory(ftpConfig.remoteDir.getValueAsString());
            ftpProperty.setRetries(ftpConfig.retries.getIntValue());
            ftpProperty.setRetryInterval(ftpConfig.retryInterval.getIntValue());
            ftpProperty.setTempFileNameAppendValue(ftpConfig.tempFileNameAppendValue.getValueAsString());
            ftpProperty.setTimeOutValue(ftpTimeOutValue);
            // "Stand alone FTP" uses standard FTP plus the standalone flag, "SFTP" selects SFTP,
            // and every other enabled value selects standard FTP.
            if (strFtpType.compareTo(FTP_TYPE_STANDALONE_FTP) != 0) {
                if (strFtpType.compareTo(FTP_TYPE_SFTP) != 0) {
                    ftpProperty.setStandardFtpRequired(true);    
                } else {
                    ftpProperty.setSFtpRequired(true);
                }
            } else {
                ftpProperty.setStandardFtpRequired(true);
                standaloneFtpRequired = true;
                // A standalone distributor must have no incoming connections; otherwise setup
                // fails here.
                if (getSystem().getSettings().getNbOfInConnections() > 0) {
                    throw new ActivitySetupException("You have currently configured StandAlone FTP Distributor. " +
                            "Therefore, no other activity can be connected to it.");
                }
            }
        }
    }
    
    /**
     * The file worker gets the raw fileName value from the profile, not the filePattern derived in
     * checkCommonConfiguration.
     */
    private void setFileProperty() {
        fileProperty = new FileProperty();
        fileProperty.setActivityName(getName());
        fileProperty.setCompressionType(myCompressionType);
        fileProperty.setCreatePathIfNotExists(commonConfig.createLocalDir.getBooleanValue());
        fileProperty.setWorkingDirectory(workingDir);    
        fileProperty.setFilePattern(commonConfig.fileName.getValueAsString());
        fileProperty.setIndexEnd(commonConfig.IndexEnd.getIntValue());
        fileProperty.setIndexStart(commonConfig.IndexStart.getIntValue());
        fileProperty.setMaxRecordPerFile(commonConfig.maxIpdrPerBlock.getIntValue());
        fileProperty.setResetIndexAtStart(commonConfig.ResetIndexAtStart.getBooleanValue());
    }
    
    /**
     * Cleans up the schedulers, the queue watcher, the file worker and the file distributor
     * that have been created.
     */
    
    public void localCleanup() {
        // Each worker is null-checked because cleanup also runs after a partial initialization,
        // when only some of them exist.
        if (timeSlicedDistributorWorker != null) timeSlicedDistributorWorker.cleanUp();
        if (standaloneSchedulers != null) standaloneSchedulers.cleanUp();
        if (queueWatcher != null) queueWatcher.cleanUp();
        if (myFileWorker != null) myFileWorker.cleanUp();
        if (fileDistributor != null) fileDistributor.cleanUp();
    }   
    
    /**
     * Stops the activity by cleaning up its workers.
     */

    public void stopAndDrain() {
        // Delegates to localCleanup, so stopping and re-initialization release the same workers.
        localCleanup();
    }

    
    /**
     * Lock failures are logged, not thrown, so the caller continues without knowing whether the
     * lock is held.
     */
    protected void getReadersLock() {
        try {
            readWriteLock.readLock().lock();
        } catch (Exception exception) {
            myLogger.severe("Unexpected error occurred while obtaining readers lock. Reason: " + exception.getMessage());
        }
    }
    
    /**
     * Releasing a read lock that this thread does not hold throws in ReentrantReadWriteLock; that
     * exception is only logged here.
     */
    protected void releaseReadersLock() {
        try {
            readWriteLock.readLock().unlock();
        } catch (Exception exception) {
            myLogger.severe("Unexpected error occurred while releasing readers lock. Reason: " + exception.getMessage());
        }
    }
    
    /**
     * The write lock is exclusive; in fair mode a waiting writer is not passed over by readers
     * that arrive after it.
     */
    protected void getWritersLock() {
        try {
            readWriteLock.writeLock().lock();
        } catch (Exception exception) {
            myLogger.severe("Unexpected error occurred while obtaining writers lock. Reason: " + exception.getMessage());
        }
    }
    
    /**
     * As with the read lock, a failed unlock is only logged.
     */
    protected void releaseWritersLock() {
        try {
            readWriteLock.writeLock().unlock();
        } catch (Exception exception) {
            myLogger.severe("Unexpected error occurred while releasing writers lock. Reason: " + exception.getMessage());
        }
    }
    
    /**
     * New settings are loaded first; the activity is rebuilt at most once per change set, and only
     * when a variable of this activity outside the General and NoteBook profiles changed.
     */
    protected void changeActivityRuntimeProperties(RuntimeIniValues aBunchOfChanges, MM_Message message) 
                                        throws RuntimeProfileChangedException {
        try {
            loadRuntimeSettings(aBunchOfChanges, message);
            for (String name : aBunchOfChanges.getVariables(getShortName())) {
                if (!name.contains("GeneralProfile.") && !name.contains("NoteBookProfile.")) {                              
                    try {
                        // The finally block makes initialization run even if cleanup throws;
                        // localInitialize then re-reads every profile.
                        localCleanup();
                    } finally {
                        localInitialize();
                    }
                    break;
                }
            }
        } catch (Exception exception) {
            // Any failure, from loading or re-initialization, is logged and reported as a
            // RuntimeProfileChangedException with the original message.
            myLogger.severe("Cannot set new runtime properties. Reason : " + exception.getMessage());
            throw new RuntimeProfileChangedException(
                    "Unable to set changed runtime properties in "
                            + getClass().getName() + " :\n"
                            + exception.getMessage());
        }
    }

    /**
     * Gives workers access to the same queue that localProcess fills.
     */
    public LinkedBlockingQueue<byte[]> getQueue() {
        return myQueue;
    }
    
    public int getTimeSliceInterval() {
        return myTimeSliceInterval;
    }

    public void setTimeSliceInterval(int interval) {
        myTimeSliceInterval = interval;
    }
    
    public int getBlockSize() {
        return myBlockSize;
    }

    public void setBlockSize(int size) {
        myBlockSize = size;
    }
    
    public FileWorker getFileWorker() {
        return myFileWorker;
    }
    
    public void setFileWorker(FileWorker worker) {
        this.myFileWorker = worker;
    }
    
    public FileDistributor getFileDistributor() {
        return fileDistributor;
    }
    
    public void setFileDistributor(FileDistributor distributor) {
        this.fileDistributor = distributor;
    }
    
    public Logger getLoggerInstance() {
        return myLogger;
    }
    
    public void setLogger(Logger logger) {
        this.myLogger = logger;
    }

  
    /**
     * Every request maps to the same "Distribute" signature.
     */
    public SignatureMetaData getSignature(Transaction request) {                    
        return SIGNATURE;
    }
    
    
    /**
     * The one signature also returned by getSignature.
     */
    public Collection<SignatureMetaData> listSupportedSignatures() {
        return Arrays.asList(SIGNATURE);
    }
    
    public SupportSystemType getSupportSystemType() {
        return supportSystemType;
    }

    public void setSupportSystemType(SupportSystemType supportSystemType) {
        this.supportSystemType = supportSystemType;
    }

}
