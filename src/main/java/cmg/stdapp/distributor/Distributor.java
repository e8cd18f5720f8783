/*
 * Runs a distributor activity that turns incoming events into records and hands them to a worker,
 * which writes them to files in a working directory and can also copy them to a disk directory or
 * send them over FTP or SFTP. doInitialize reads the profiles and sets the scheduling, encoding,
 * directory and FTP values. It then builds an FTPWorker from an FTPProperty and a
 * DistributorWorker from a DistributorProperty that holds that FTPWorker, so setFtpProperty must
 * run before both. doSpecificInitialization runs after it and uses the worker, the encoding mode
 * and the ASN.1 profile. For each event, localProcess either passes it to the superclass
 * (token-separated ASCII) or encodes it as an ASN.1 value and offers the bytes to the shared
 * queue.
 */
package cmg.stdapp.distributor;

import cmg.protocols.ftp.FtpException;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.services.config.MapInput;
import cmg.stdapp.distributor.worker.CDRHeaderCreator;
import cmg.stdapp.distributor.worker.DistributorProperty;
import cmg.stdapp.distributor.worker.DistributorWorker;
import cmg.stdapp.distributor.worker.FTPProperty;
import cmg.stdapp.distributor.worker.FTPWorker;
import cmg.stdapp.distributor.worker.StandaloneSchedulers;
import cmg.stdapp.distributor.worker.helper.FileUtils;
import cmg.util.SubComponentLogger;
import cmg.util.distribution.ScheduledFileDistributor;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.ASNTreeModel;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.exception.LoginException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.ASN1Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.AlternateFTPProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.CommonDistributorProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.DREncoderProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.FtpDistributorProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.HeaderDetailsProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.util.TreeUtil;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.validation.DirectoryElement;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.validation.FileElement;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.priceparameter.SupportSystemType;
import com.ericsson.cm.common.util.FilePathResolver;
import com.ericsson.cm.common.util.PermissionException;
import com.ericsson.tools.asn1.AsnParser;
import com.ericsson.tools.asn1.DUModule;
import com.ericsson.tools.asn1.DUModuleList;
import com.ericsson.tools.asn1.datatypes.DUType;
import com.ericsson.tools.asn1.exceptions.InvalidParameterValueException;
import com.ericsson.tools.asn1.exceptions.ParameterNotSetException;
import com.ericsson.tools.encoders.EncoderFactory;
import com.ericsson.tools.encoders.IEncoder;
import com.ericsson.tools.encoders.exception.EncodingException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * Scheduling, queue, directory and encoding fields such as workingDir, queue and
 * isAsciiEncodingRequired are inherited from the base class and filled in by the methods below.
 */
public class Distributor extends ScheduledFileDistributor implements MapInput {

	private  CommonDistributorProfile     commonConfig;
	private  String                      diskDistributionDir;
	private  FtpDistributorProfile        ftpConfig;
	private  AlternateFTPProfile          alternateFTPConfig;
	/**
	 * setFtpProperty and checkDiskConfiguration recompute these three flags each time they run, so
	 * the constructor defaults only hold until doInitialize.
	 */
	private  boolean                      diskDistributionRequired;
	private  boolean                      ftpDistributionRequired;
	private  boolean                      standaloneFtpRequired;
	private  FTPWorker                    ftpWorker;
	private  FTPProperty                  ftpProperty;
	private  DistributorProperty          distributorProperty;
	/**
	 * Fixed timeout passed to the FTP worker in setFtpProperty; no profile overrides it.
	 */
	private  static final int             ftpTimeOutValue = 5000;
	private  StandaloneSchedulers         standaloneSchedulers;
	/**
	 * Day of month recorded when the disk directory pattern contains "Date"; while it stays 0,
	 * validateDiskDistributionDir never recomputes the directory.
	 */
	private  int                          currentDate;
	//ASN parsing parameters
	private AsnParser 					myParser = null;
	/**
	 * Module and type name picked from the assigned ASN.1 file in initializeParser; every
	 * non-ASCII event is filled into a copy of this type.
	 */
	private DUModule 					module;
	private String 						structure = null;
	/**
	 * Stays null in ASCII mode; only initializeEncoder sets it.
	 */
	private IEncoder 					encoder = null;
	
	//ASN parsing
	private ASN1Profile asn1ProfileConfig; 

	/**
	 * Keyed by alias (right side of a mapper pair); each value lists the keys (left sides) that
	 * take that alias's value, e.g. "a=x#b=x#c=y" gives {x:[a,b], y:[c]}.
	 */
	private Map<String, List<String>> asnAliasMap = new HashMap<String, List<String>>();
	/**
	 * Compared against the profile's ftpType string; any other value that is not "Disabled"
	 * selects standard FTP.
	 */
	private static final String FTP_TYPE_SFTP = "SFTP";
	private static final String FTP_TYPE_DISABLED = "Disabled";
	private static final String FTP_TYPE_STANDALONE_FTP  = "Stand alone FTP";
	private static final String MAPPER_DELIMITER = "#";
	private static final String MAPPER_KEY_VALUE_SPLITTER = "=";
    
	private HeaderDetailsProfile headerDetailsProfile;

	private CDRHeaderCreator cdrHeaderCreator;
	public static final int STATE_LENGTH = 3;

	public Distributor() {
		super();
		diskDistributionRequired = false;
		ftpDistributionRequired = false;
		standaloneFtpRequired = false;
	}

	/**
	 * Checks the common configuration
	 *
	 * @exception ActivitySetupException
	 *                if there is an exception in setting up the activity
	 */
	private void checkCommonConfiguration() throws ActivitySetupException {
		// Builds workingDir as the resolved root plus the activity name, then turns both slash
		// kinds into the platform separator; e.g. root "/data/out" and name "D1" give
		// "/data/out/D1" and a temporary dir "/data/out/D1/tmp".
		String workingDirRoot = FilePathResolver.getPath(commonConfig.workingDir.getValueAsString());
		FileUtils.checkDirectory(workingDirRoot, true,
				commonConfig.createLocalDir.getValue(), subComponentLogger);
		workingDir = workingDirRoot + File.separator + getName();
		workingDir = workingDir.replace('\\', File.separatorChar);
		workingDir = workingDir.replace('/', File.separatorChar);

		// A PermissionException becomes an ActivitySetupException, so a directory that cannot be
		// created stops activity setup.
		try {
			FileUtils.createDirectory(workingDir, subComponentLogger);
		} catch (PermissionException e) {
			throw new ActivitySetupException(e.getMessage(), e);
		}
		temporaryDir =  workingDir + File.separator + "tmp";
		try {
			FileUtils.createDirectory(temporaryDir, subComponentLogger);
		} catch (PermissionException e) {
			throw new ActivitySetupException(e.getMessage(), e);
		}

		// An empty file name leaves fileNameStructure and filePattern as they were.
		if(commonConfig.fileName.getValueAsString().length()!=0) {
			fileNameStructure = commonConfig.fileName.getValueAsString();
			filePattern = FileUtils.getFilePattern(fileNameStructure, subComponentLogger);
		}
		maxIndexValue = commonConfig.indexEnd.getValue();
		indexStartValue = commonConfig.indexStart.getValue();
	}

	/**
	 * Checks the disk configuration. If required checks if the disk path is
	 * proper
	 *
	 * @exception ActivitySetupException
	 *                if there is an exception in setting up the activity
	 */
	private void checkDiskConfiguration() throws ActivitySetupException {
		// The flag is cleared first, so an empty diskDir disables disk distribution even when this
		// runs again from validateDiskDistributionDir.
		diskDistributionRequired = false;
		if(commonConfig.diskDir.getValueAsString().length()>0) {
			diskDistributionDir = commonConfig.diskDir.getValueAsString();
			diskDistributionRequired = true;
			//place holder for date comes in pattern so if it is present initialize currentDate
			if(diskDistributionDir.contains("Date")){
				currentDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			}
			diskDistributionDir = FileUtils.getDirNameFromPattern(diskDistributionDir);
			FileUtils.checkDirectory(diskDistributionDir, true,
					commonConfig.createLocalDir.getValue(), subComponentLogger);
		}
	}

	/**
	 * This method validates the disk destination path depending on placeholder
	 * used during file creation for disk / ftp distribution.
	 */
	private void validateDiskDistributionDir(){
		// Runs only when disk distribution is on and a date placeholder was seen; a change of day
		// of month resolves the pattern again and pushes the new path into the property shared
		// with the worker.
		if(diskDistributionRequired && currentDate!=0){
			int dateAsOfNow = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) ;
			String oldDistributionDirectory = diskDistributionDir;
			if(currentDate != dateAsOfNow){
				try {
					checkDiskConfiguration();
					distributorProperty.setDiskDistributionDirPath(diskDistributionDir);
				} catch (ActivitySetupException e) {
					// Restores the old path. currentDate was already set to today inside
					// checkDiskConfiguration, so the next attempt comes only at the next change of
					// day.
					diskDistributionDir = oldDistributionDirectory;
					subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "Unable to update Keep Directory.", e);
				}
			}
		}
	}

	/**
	 * An event that cannot be populated or encoded is logged and dropped, and it never reaches the
	 * queue; its transaction fails.
	 */
	@Override
	protected ProcessingResults localProcess(Transaction transaction) {
		// Checked on every event, so the disk directory moves to the new date before the record is
		// queued.
		validateDiskDistributionDir();
		// ASCII records are handled by the superclass; this path then falls through to the final
		// SUCCESS.
		if(isAsciiEncodingRequired){
			super.localProcess(transaction);
		}
		else{
			DUType dataUnit;
			try {
				dataUnit = module.getTypeCopy(structure);
				MapEvent mapEvent =  transaction.getEvent();
				// With aliases configured, a copy of the event is filled so the added alias keys
				// do not appear in the transaction's own event map.
				if(asnAliasMap.size()> 0) {
					Map<String, Object> clonedMapEvent = new HashMap<String, Object>(mapEvent);
					populateASNKeys(clonedMapEvent);
					dataUnit.populateValues(clonedMapEvent, commonConfig.validateEachRequest.getValue());
				}else{
					dataUnit.populateValues(mapEvent, commonConfig.validateEachRequest.getValue());
				}
				byte[] encodedData = encoder.encode(dataUnit);
				// Same condition that created cdrHeaderCreator in doInitialize, so the creator is
				// set whenever this branch runs.
				if(commonConfig.encodingType.getValueAsString().equals("BER") && headerDetailsProfile!=null && headerDetailsProfile.isCDRHeaderRequired.getValue()){
					encodedData = cdrHeaderCreator.appendCDRHeader(encodedData);
				}
				// The encoded bytes are queued and the watcher is told a record was added.
				queue.offer(encodedData);
				queueWatcher.notifyAdd();
				return ProcessingResults.SUCCESS;
			} catch (ParameterNotSetException e) {
				subComponentLogger.getLogger(SubComponent.MessageProcessing).log(Level.SEVERE, e.getMessage(), e);
			} catch (InvalidParameterValueException e) {
				subComponentLogger.getLogger(SubComponent.MessageProcessing).log(Level.SEVERE, e.getMessage(), e);
			} catch (EncodingException e) {
				subComponentLogger.getLogger(SubComponent.MessageProcessing).log(Level.SEVERE, e.getMessage(), e);
			}
			// The record is dropped, so the transaction fails before it is routed on.
			transaction.fail();
			return ProcessingResults.FAIL;
		}
		return ProcessingResults.SUCCESS;
	}

	/**
	 * Copies each alias value found in the event to every key mapped to that alias, overwriting
	 * any existing entry; e.g. {x:[a,b]} with event {x:5} gives {x:5, a:5, b:5}. Aliases missing
	 * from the event add nothing.
	 */
	private void populateASNKeys(Map<String, Object> clonedMapEvent) {
		for(Map.Entry<String, List<String>> entry: asnAliasMap.entrySet()) {
			String alias = entry.getKey();
			if(clonedMapEvent.containsKey(alias)) {
				Object value = clonedMapEvent.get(alias);
				for(String key:entry.getValue()) {
					clonedMapEvent.put(key, value);					
				}
			}
		}
	}

	@Override
	/**
	 * initializes the distributor
	 */
	protected void doInitialize() throws ActivitySetupException {
		//get profiles
		commonConfig = getSystem().getProfile(CommonDistributorProfile.class);
		DREncoderProfile drEncoderConfig = getSystem().getProfile(DREncoderProfile.class);
		ftpConfig=getSystem().getProfile(FtpDistributorProfile.class);
		alternateFTPConfig=getSystem().getProfile(AlternateFTPProfile.class);
		asn1ProfileConfig=getSystem().getProfile(ASN1Profile.class);
		headerDetailsProfile =getSystem().getProfile(HeaderDetailsProfile.class);

		// Profile values are multiplied by 1000 before storage; e.g. a scheduling value of 60
		// becomes 60000.
		distributionInterval = commonConfig.schedulingVal.getIntValue()*1000;
		timeBasedTriggerCriteria = commonConfig.timeSlice.getIntValue()*1000;
		recordSizeBasedTriggerCriteria = commonConfig.blockSize.getIntValue();
		maxRecordsPerFile = commonConfig.maxRecordsPerFile.getIntValue();
		delimiter = drEncoderConfig.delimiter.getValueAsString();
		distributionSchedule = commonConfig.distTimes.getValueAsString();
		resetIndexAtStart = commonConfig.resetIndexAtStart.getBooleanValue();
		fileCompressionType = FileUtils.checkCompressionType(commonConfig.compress.getValueAsString());
		supportSystemType = SupportSystemType.checkSupportSystemType(commonConfig.supportSystem.getValueAsString());
		// Without a license for the support system and with an unprotected config, initialization
		// stops here.
		if (SupportSystemType.checkSupportSystemLicense(supportSystemType, true) || getSystem().getConfig().isProtected()) {
			isBackEndPresent = true;
		} else {
			throw new ActivitySetupException("Failed to get License for " + supportSystemType + "in Activity " + getName());
		}
		priceParameterCounterType = PricingParameterHelper.getPricePrameterCounterType(supportSystemType, "kdr");

		//encoding dependent parameters
		if(commonConfig.encodingType.getValueAsString().equals("Token separated ASCII")){
			isAsciiEncodingRequired = true;
			eventList = drEncoderConfig.eventList.getMatrixValue();
		}
		else{
			isAsciiEncodingRequired = false;
		}

		// Any value other than "Non-Blocked Output" enables blocked output with the configured
		// filler and block capacity.
		if(!commonConfig.outputCharacteristics.getValueAsString().equals("Non-Blocked Output")){
			isBlockedOutputRequired = true;
			fillerCharacter = commonConfig.fillerCharacter.getValueAsString();
			blockCapacity = commonConfig.blockCapacity.getIntValue();
		}
		//Validating different directory configurations
		checkDiskConfiguration();
		// Must run before the rejected-CDR check, which builds its path from the workingDir set
		// here.
		checkCommonConfiguration();
		String rejectedCDRDir = workingDir + File.separator + "rejectedCDRs" ; 
		File rejectedCDRDirectory = new File(rejectedCDRDir);
		// Raises or ceases the rejected-CDR notification depending on whether the directory has
		// entries; nothing is sent when the directory does not exist.
		if(rejectedCDRDirectory.exists()){
			if(rejectedCDRDirectory.list().length>0){
				subComponentLogger.getLogger(SubComponent.MessageProcessing).log(Level.SEVERE, "Rejected CDRs are not processed yet.");
				Services.notify(NotificationId.REJECTED_CDR_EXISTS_NOTIFICATION, "Rejected CDRs are not processed yet.");
			}else {
				Services.notify(NotificationId.REJECTED_CDR_EXISTS_CEASE_NOTIFICATION, "No rejected CDRs found.");
			}
		}

		// Must precede the FTPWorker, which takes ftpProperty, and it sets the FTP flags read
		// below.
		setFtpProperty();
		//FTP worker initialization
		ftpWorker = new FTPWorker(ftpProperty, subComponentLogger, getName(), distributorCounterHandler);
		// On any failure while checking the FTP setup, the connection is closed before setup
		// fails. FTP and login errors keep only their message.
		if(ftpDistributionRequired){
			try {
				ftpWorker.checkFTPConfiguration(getSystem());
			} 
			catch (FtpException ftp) {
				ftpWorker.disconnectFTPConnection();
				throw new ActivitySetupException(ftp.getMessage());	
			}
			catch (LoginException le) {
				ftpWorker.disconnectFTPConnection();
				throw new ActivitySetupException(le.getMessage());	
			}
			catch (ActivitySetupException ae) {
				ftpWorker.disconnectFTPConnection();
				throw ae;	
			}
		}
		// Built after the FTPWorker because the property stores that worker.
		setFileDistributorProperty();
		fileDistributor = new DistributorWorker(distributorProperty, subComponentLogger, new FileUtils(subComponentLogger), distributorCounterHandler);

		//Indicate distribution depending on whether stand alone FTP is used
		if(standaloneFtpRequired){
			fileDistributor.notifyDistribution(DistributorWorker.STANDALONE_FTP);
		}else{
			fileDistributor.notifyDistribution(DistributorWorker.STANDARD_FTP);
		}

		if(commonConfig.encodingType.getValueAsString().equals("BER") && headerDetailsProfile!=null && headerDetailsProfile.isCDRHeaderRequired.getValue()){
			cdrHeaderCreator = new CDRHeaderCreator(headerDetailsProfile,commonConfig.encodingType.getValueAsString());
		}
	}
	@Override
	protected void doSpecificInitialization() throws ActivitySetupException {
		if(standaloneFtpRequired){
			initializeStandaloneDistribution();
		}
		if(!isAsciiEncodingRequired){
			List<List<String>> loadASNsWithFileName = getListOfContentsOfASNFiles();
			// The loaded list holds file contents at index 0 and file names at index 1.
			initializeParser(loadASNsWithFileName.get(0), loadASNsWithFileName.get(1));
			initializeEncoder();
		}
	}
	
	/*
	 * Initialize the ASN parser
	 * @param listOfFileContents is the list containing file contents as string
	 * @param listOfFileNames is the list containing file names
	 */
	private void initializeParser(List<String> listOfFileContents, List<String> listOfFileNames) throws ActivitySetupException {
		// The ASN tree is built again here to find the assigned file. Any exception, from parsing
		// to module lookup, becomes an ActivitySetupException.
		DUModuleList moduleList;
		moduleList=null;
		try {
			FileElement assignedFile = TreeUtil.getAssignedFileInDirectory(FileElement.FileTypeEnum.asn1, getRootDirectoryOfASNTree());
			myParser = new AsnParser(listOfFileContents, listOfFileNames);
			//Fixing pre-defined types
			myParser.getModuleList().fixPreDefinitions();
			moduleList = myParser.getFirstFileModules();
			//Selection of DUModule on basis of datatype selection in profile
			module = moduleList.getModule(assignedFile.getModuleSelected());
			structure = assignedFile.getStructureSelected();

			//initializing ASNaliasmapping
			if(assignedFile.getMapperContent()!=null) {
				initializeASNAliasMapping(assignedFile.getMapperContent());			
			}
		}
		catch (Exception e) {
			throw new ActivitySetupException(e);
		}
	}
	
	//Populates the aliasMapping from the mapper content
	private void initializeASNAliasMapping(String mapperContent) {
		// Splits the mapper text on "#", then each token on "="; tokens that do not give exactly
		// two parts are skipped. E.g. "a=x#bad#b=x" gives {x:[a,b]}.
		StringTokenizer tokenizer = new StringTokenizer(mapperContent, MAPPER_DELIMITER);
		while(tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			String[] keyValuePair = token.split(MAPPER_KEY_VALUE_SPLITTER);
			if(keyValuePair.length == 2) {
				if(asnAliasMap.containsKey(keyValuePair[1])) {
					asnAliasMap.get(keyValuePair[1]).add(keyValuePair[0]);
				} else {
					List<String> keyList = new ArrayList<String>();
					keyList.add(keyValuePair[0]);
					asnAliasMap.put(keyValuePair[1], keyList);
				}
			}

		}
	}
	
	/**
	 * This method will create a tree from ASNFileNodes XML and return list of contents of all asn files in that tree
	 * @return List of contents of all files.
	 */
	private List<List<String>> getListOfContentsOfASNFiles() throws ActivitySetupException{
		// Any failure while reading the file contents becomes an ActivitySetupException.
		DirectoryElement rootDir = getRootDirectoryOfASNTree();
		FileElement assignedFile = TreeUtil.getAssignedFileInDirectory(FileElement.FileTypeEnum.asn1, rootDir);
		//Getting list of contents of ASN files from ASN Tree in a List<String>
		try {
			return TreeUtil.getListOfContentsOfFilesAndItsName(assignedFile, rootDir);
		}
		catch (Exception e) {
			throw new ActivitySetupException(e);
		}
	}
	
	/**
	 * This method responsible to create a tree from ASNFileNodes XML and return root of a tree
	 */
	private DirectoryElement getRootDirectoryOfASNTree() throws ActivitySetupException {
		// A null or empty tree property gives a null root.
		String treeProperty = asn1ProfileConfig.tree.getValueAsText();
		if(treeProperty!=null && !treeProperty.equals("")){
			try {
				DirectoryElement rootDir = (DirectoryElement)new ASNTreeModel(TreeUtil.createTreeFromXml(treeProperty)).getRoot();
				return rootDir;
			} catch (Exception e) {
				throw new ActivitySetupException(e);
			}
		}
		return null;
	}
	
	/**
	 * Initialize the encoding method
	 * @throws ActivitySetupException when the encoder is not implemented
	 */
	private void initializeEncoder() throws ActivitySetupException {
		// The factory gets the encoding type and the indefinite-length flag; a null result means
		// that type has no encoder.
		encoder = EncoderFactory.getEncoder(commonConfig.encodingType.getValueAsString(), commonConfig.indefiniteLengthEncoding.getValue());
		if(encoder == null){
			throw new ActivitySetupException("Encoding for, " + commonConfig.encodingType.getValueAsString() + " type is not implemented");
		}
	}


	/**
	 * Set the properties of FileDistributor which is
	 * used by worker thread
	 */
	private void setFileDistributorProperty(){
		// Copies the current values, so the directory, pattern and FTP setup must already be done;
		// only the disk path is later updated through its setter.
		distributorProperty = new DistributorProperty();
		distributorProperty.setCompressionType(fileCompressionType);
		distributorProperty.setDirectoryPath(workingDir);
		distributorProperty.setDiskDistributionDirPath(diskDistributionDir);
		distributorProperty.setDiskDistributionRequired(diskDistributionRequired);
		distributorProperty.setFtpDistributionRequired(ftpDistributionRequired);
		distributorProperty.setFtpWorker(ftpWorker);
		distributorProperty.setFilePattern(filePattern);
		distributorProperty.setActivityName(getName());
		distributorProperty.setRetries(ftpConfig.retriesForTransfer.getIntValue());
		distributorProperty.setRetryInterval(ftpConfig.retryIntervalForTransfer.getIntValue());
		distributorProperty.setStandaloneFTP(standaloneFtpRequired);
	}

	/**
	 * Initializes the time sliced and scheduled threads for stand alone distribution
	 */
	private void initializeStandaloneDistribution(){
		// A time-sliced thread starts only when the interval is non-zero; each date in
		// scheduledDateList gets its own scheduled thread.
		standaloneSchedulers = new StandaloneSchedulers(fileDistributor, subComponentLogger);
		//Schedule based on time slice criteria.
		if(distributionInterval != 0){
			standaloneSchedulers.initializeTimeSlicedThread(distributionInterval);
		}
		for(Date date : scheduledDateList){
			standaloneSchedulers.initializeScheduledDistributorThread(date);
		}
	}

	/**
	 * Sets the properties for FTP to be used for transfer
	 */
	private void setFtpProperty() throws ActivitySetupException {
		// Resets both flags; with "Disabled" they stay false and ftpProperty keeps its defaults.
		ftpProperty = new FTPProperty();
		ftpDistributionRequired = false;
		standaloneFtpRequired = false;
		String strFtpType = ftpConfig.ftpType.getValueAsString();
		if(strFtpType.compareTo(FTP_TYPE_DISABLED)!=0) {
			ftpDistributionRequired = true;
			ftpProperty.setAlternateFTP(ftpConfig.alternateFTP.getValue());
			ftpProperty.setAlternateHost(alternateFTPConfig.alternateHost.getValueAsString());
			// Alternate login, port and directory are read only when an alternate host is set.
			if(ftpProperty.getAlternateHost().length() != 0 ) {
				ftpProperty.setAlternateHostLoginName(alternateFTPConfig.alternateHostloginName.getValueAsString());
				ftpProperty.setAlternateHostLoginPassword(alternateFTPConfig.alternateHostloginPassWord.getValueAsString());
				ftpProperty.setAlternateHostPortNumber(alternateFTPConfig.alternateHostportNumber.getIntValue());
				ftpProperty.setAlternateHostRemoteDirectory(alternateFTPConfig.alternateHostremoteDir.getValueAsString());
			}
			ftpProperty.setCreateRemoteDirectory(ftpConfig.createRemoteDir.getValue());
			ftpProperty.setFtpType(ftpConfig.ftpType.getValueAsString());
			ftpProperty.setHostName(ftpConfig.host.getValueAsString());
			ftpProperty.setLoginName(ftpConfig.loginName.getValueAsString());
			ftpProperty.setLoginPassword(ftpConfig.loginPassWord.getValueAsString());
			ftpProperty.setMode(ftpConfig.mode.getValue());
			ftpProperty.setPortNumber(ftpConfig.portNumber.getIntValue());
			ftpProperty.setRemoteDirectory(ftpConfig.remoteDir.getValueAsString());
			ftpProperty.setRetries(ftpConfig.retries.getIntValue());
			ftpProperty.setRetryInterval(ftpConfig.retryInterval.getIntValue());
			ftpProperty.setTempFileNameAppendValue(ftpConfig.tempFileNameAppendValue.getValueAsString());
			ftpProperty.setTimeOutValue(ftpTimeOutValue);
			// Standalone FTP also uses the standard FTP client but is rejected when the activity
			// has inbound connections.
			if(strFtpType.compareTo(FTP_TYPE_STANDALONE_FTP)==0) {
				ftpProperty.setStandardFtpRequired(true);
				standaloneFtpRequired = true;
				if(getSystem().getSettings().getNbOfInConnections()>0) {
					throw new ActivitySetupException("You have currently configured StandAlone FTP Distributor. Therefore, no other activity can be connected to it.");
				}
			}else if(strFtpType.compareTo(FTP_TYPE_SFTP)==0) {
				ftpProperty.setSFtpRequired(true);
			}else{
				ftpProperty.setStandardFtpRequired(true);
			}
		}
	}

	@Override
	protected void doSpecificCleanUp() {
		// Schedulers are stopped before the worker they drive is cleaned up.
		if(standaloneSchedulers!=null){
			standaloneSchedulers.cleanUp();
		}
		if(fileDistributor != null){
			fileDistributor.cleanUp();
		}

	}

	@Override
	protected void doSpecificStopAndDrain() {

		// Asks the worker to distribute what is pending before the schedulers and the worker are
		// cleaned up.
		fileDistributor.notifyDistribution();

		if(standaloneSchedulers!=null){
			standaloneSchedulers.cleanUp();
		}
		if(fileDistributor != null){
			fileDistributor.cleanUp();
		}

	}
	@Override
	protected boolean isStandardDistributionRequired() throws ActivitySetupException {
		// Standard distribution runs only when standalone FTP is not selected.
		return(!standaloneFtpRequired);
	}

	@Override
	protected SubComponentLogger getSubComponentLogger() {
		// A new logger covering these four subcomponents is built on every call.
		return new SubComponentLogger(getSystem().getConfig().getConfigRevId().getSystemQualifiedName(),
				getSystem().getName(),
				SubComponent.InitializationAndCleanup,
				SubComponent.MessageProcessing,
				SubComponent.Communication,
				SubComponent.Workflow);
	}
}
