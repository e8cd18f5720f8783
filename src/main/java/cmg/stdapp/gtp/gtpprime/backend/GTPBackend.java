/*
 * For each transaction, and only while the activity is enabled, builds an ASN.1 data unit from the
 * event map, encodes it, optionally prepends a CDR header, and wraps the result with the event's
 * private IE value and identifier in a GTPPRecord. The record is then either put on a shared queue
 * that a ConcurrentQueueWatcher drains into the GTPPRequestHandler, or handed to that handler at
 * once as a one-element list. localInitialize must run first: readProfile sets the enabled flag,
 * the encoder and the properties. The counter handler, FileWorker, CGF manager, gateway, request
 * handler and queue watcher are then built in that order, because each later object takes earlier
 * ones. localCleanup tears these down again.
 */
package cmg.stdapp.gtp.gtpprime.backend;

import cmg.runtime.engine.activity.AbstractDistributorActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.stdapp.distributor.worker.CDRHeaderCreator;
import cmg.stdapp.gtp.gtpprime.backend.cgf.GTPPCgfManager;
import cmg.stdapp.gtp.gtpprime.backend.cgf.GTPPCgfManagerImpl;
import cmg.stdapp.gtp.gtpprime.backend.counter.GTPPBackEndCounterHandler;
import cmg.stdapp.gtp.gtpprime.backend.dispatcher.GTPPGateway;
import cmg.stdapp.gtp.gtpprime.backend.dispatcher.GTPPRecord;
import cmg.stdapp.gtp.gtpprime.backend.dispatcher.GTPPRequestHandler;
import cmg.stdapp.gtp.gtpprime.backend.dispatcher.GTPPRequestHandlerInitializationException;
import cmg.stdapp.gtp.gtpprime.transport.ProtocolType;
import cmg.util.distribution.counter.CounterHandlerInterface;
import cmg.util.distribution.worker.ConcurrentQueueWatcher;
import cmg.util.distribution.worker.FileProperty;
import cmg.util.distribution.worker.FileUtils;
import cmg.util.distribution.worker.FileWorker;
import cmg.util.distribution.worker.QueueingException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.ASN1Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.HeaderDetailsProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.gtp.gtpprime.backend.profiles.GTPCDRHandlingProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.gtp.gtpprime.backend.profiles.GTPGeneralProfile;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.priceparameter.SupportSystemType;
import com.ericsson.cm.common.util.FilePathResolver;
import com.ericsson.cm.common.util.PermissionException;
import com.ericsson.tools.asn1.datatypes.DUType;
import com.ericsson.tools.asn1.exceptions.InvalidParameterValueException;
import com.ericsson.tools.asn1.exceptions.ParameterNotSetException;
import com.ericsson.tools.encoders.exception.EncodingException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * GTPBackend activity that ASN.1 encodes the received KDRs, wraps them in
 * GTP' records and sends them to the CGF through a GTPPGateway.
 * 
 * @see cmg.runtime.engine.activity.AbstractDistributorActivity
 *  
 */
 
public class GTPBackend extends AbstractDistributorActivity  implements MapInput
{
    
   	
	/**
	 * Passed unchanged to the FileWorker's FileProperty, together with the index range in the next
	 * two constants.
	 */
	private static final String FILE_NAME_STRUCTURE = "Index=99999;Fixed=gtpbe_;Date=yyyyMMddHHmmssMM";

	/**
	 * Upper bound of the file index; the lower bound is INDEX_START_VALUE, and the index is reset
	 * at every start.
	 */
	private static final int MAX_INDEX_VALUE = 99999;
  
    private static final int INDEX_START_VALUE = 0;

    private GTPPCgfManager gtppCgfManager;

    /**
     * Only reported by listSupportedSignatures; getSignature returns null whatever the transaction
     * is.
     */
    private static final SignatureMetaData ECHO_REQUEST = new BasicRequestSignature("EchoRequest","Echo Request. ",0,"Echo_Request");
    private static final SignatureMetaData DATA_RECORD_TRANSFER_REQUEST = new BasicRequestSignature("DataTransferRequest","Data Transfer Request. ",1,"DataTransfer_Request");

    //Property objects
    private GTPBackendProperty gtpBackendProperty;

    /**
     * Takes lists of GTPPRecords, either directly from localProcess or from the queue watcher, and
     * passes them to the gateway it was built with.
     */
    private GTPPRequestHandler gtppRequestHandler;
        
    /**
     * Queue Watcher queues and monitors the KDRs
     * */
    protected LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
    /**
     * Created only when supportMultipleCDRs is true; otherwise it stays null and localProcess
     * never offers to the queue.
     */
    protected ConcurrentQueueWatcher queueWatcher;
    /**
     * FileWorker writes the CDR to the disk if no CGF is Active
     * */
    FileWorker fileWorker;
    
    /**
     * The keepDir root plus the activity name; temporaryDir is its "tmp" subdirectory.
     */
    private String workingDir;
    private String temporaryDir;

    /**
     * Read in readProfile; its supportMultipleCDRs and validateEachRequest flags decide how
     * localProcess builds and sends each record.
     */
    private GTPCDRHandlingProfile cgfconfig;
    private ASN1Profile asn1ProfileConfig;
    
    /**
     * Built only when the activity is enabled, so it is null in a disabled activity.
     */
    private GTPPBackendASNEncoder backendASNEncoder;
    
    private CounterHandlerInterface backEndCounterHandler;

    private FileProperty fileProperty;
    private GTPBackendAlarms gtpBackendAlarms;
    private GTPPGateway gateway;
    
    /**
     * Set from the general profile in readProfile. When false, localProcess returns FAIL at once
     * and localCleanup does nothing.
     */
    private boolean isActivityEnabled;
    
    private HeaderDetailsProfile headerDetailsProfile;
    private CDRHeaderCreator cdrHeaderCreator;

    protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;
    private boolean stopFlag = false;

    private Logger myLogger;
  	private Logger communicationLogger;
  	private Logger workflowLogger;
  	private Logger initializationAndCleanupLogger;
  	private Logger messageProcessingLogger;
    
	@Override
	protected ProcessingResults localProcess(Transaction transaction)
	{
		// A disabled activity returns FAIL without calling transaction.fail(), unlike the
		// exception path below.
		if(isActivityEnabled)
		{
			MapEvent mapEvent = transaction.getEvent();
			try
			{
				// A fresh copy of the structure for each event keeps values populated for one
				// transaction from carrying over into the next.
				DUType dataUnit= backendASNEncoder.getModule().getTypeCopy(backendASNEncoder.getStructure());
				// With aliases configured, the event is copied so the alias keys can be added
				// without changing the transaction's own event. For example, alias "a" mapped to
				// ["x","y"] turns {a=5} into {a=5, x=5, y=5} in the copy only.
				if(backendASNEncoder.asnAliasMap.size()>0)
				{
					Map<String, Object> clonedMapEvent = new HashMap<String, Object>(mapEvent);
					populateASNKeys(clonedMapEvent);
					dataUnit.populateValues(clonedMapEvent, cgfconfig.validateEachRequest.getValue());
				}
				else
				        dataUnit.populateValues(mapEvent,cgfconfig.validateEachRequest.getValue());

				byte[] encodedData = backendASNEncoder.getEncoder().encode(dataUnit);

				// Must stay matched to the same test in localInitialize, which is the only place
				// cdrHeaderCreator is built; if they differed, the creator would be null here.
				if(headerDetailsProfile!=null && headerDetailsProfile.isCDRHeaderRequired.getValue())
				{
					encodedData=cdrHeaderCreator.appendCDRHeader(encodedData);

				}

				// Both values are read by these exact keys and cast to byte[]. A value of another
				// type throws ClassCastException, which none of the catch blocks below handle, so
				// it propagates to the caller.
				byte[] gtppPrivateIEValue = (byte[]) mapEvent.getParameter("GTPPrivateIEValue");
				byte[] gtppPrivateIEIdentifier = (byte[]) mapEvent.getParameter("GTPPPrivateIEIdentifier");
				GTPPRecord gtppRecord = new GTPPRecord(encodedData, 
													   gtppPrivateIEValue, 
													   gtppPrivateIEIdentifier);
				// Batch mode: the record waits on the queue, and the watcher, built with the
				// configured block size and time slice, sends it on later.
				if(cgfconfig.supportMultipleCDRs.getBooleanValue())
				{
					queue.offer(gtppRecord);
					queueWatcher.notifyAdd();
				}
				else
				{
					// Single mode: the record is sent synchronously as a one-element list through
					// the same processData entry the watcher uses.
					List<Object> gtppRecordList = new ArrayList<Object>();
					gtppRecordList.add(gtppRecord);
					gtppRequestHandler.processData(gtppRecordList, 0);
				}
			// SUCCESS only means encoding and the hand-off threw none of the caught exceptions.
			return ProcessingResults.SUCCESS;
			}
			catch (ParameterNotSetException e)
			{
				messageProcessingLogger.log(Level.SEVERE,e.getMessage(),e);
			}
			catch (InvalidParameterValueException e)
			{
				messageProcessingLogger.log(Level.SEVERE,e.getMessage(),e);
			}
			catch (EncodingException e)
			{
				messageProcessingLogger.log(Level.SEVERE,e.getMessage(),e);
			}
			catch (QueueingException e)
			{
				messageProcessingLogger.log(Level.SEVERE,e.getMessage(),e);
			}
			// Reached only after one of the four caught exceptions has been logged. The record is
			// dropped, so the transaction fails before it is routed on.
			transaction.fail();
			return ProcessingResults.FAIL;
		}
		else
		{
			return ProcessingResults.FAIL;
		}
	}
	
	// Copies each aliased value in the event to all of its ASN.1 keys
	private void populateASNKeys(Map<String, Object> clonedMapEvent)
	{
		// Aliases missing from the event are skipped. A present alias keeps its own key and
		// overwrites each mapped key, so when two aliases share a target key, the one iterated
		// last wins.
		for(Map.Entry<String, List<String>> entry : backendASNEncoder.asnAliasMap.entrySet()){
			String alias = entry.getKey();
			if (clonedMapEvent.containsKey(alias)){
				Object value = clonedMapEvent.get(alias);
				for(String key : entry.getValue()){
					clonedMapEvent.put(key , value);
				}
			}
		}
	}

	public SignatureMetaData getSignature(Transaction request)
	{
		return null;
	}

	public Collection<SignatureMetaData> listSupportedSignatures() 
	{
		return Arrays.asList(ECHO_REQUEST, DATA_RECORD_TRANSFER_REQUEST);
	}


	/**
	 * The gateway is flagged first so that it already knows cleanup is in progress when the
	 * request handler and CGF manager stop. The null checks let cleanup run after a partial
	 * initialization, for example when the request handler constructor failed.
	 */
	protected void localCleanup()
	{
		if(isActivityEnabled)
		{
			if (gateway != null)
				gateway.setCleanUpInProgress(true);
			if (gtppRequestHandler != null)
			{
				gtppRequestHandler.cleanUp();
			}
			if (gtppCgfManager != null)
			{
				gtppCgfManager.cleanup();
				gtppCgfManager = null;
			}
			if (queueWatcher != null)
			{
				queueWatcher.cleanUp();
				queueWatcher = null;
			}
			if (fileWorker != null)
			{
				fileWorker.cleanUp();
				fileWorker = null;
			}
			stopFlag = true;

		}
	}

	/**
	 * Delegates to localCleanup; no separate drain step is done here.
	 */
	public void stopAndDrain()
	{
		localCleanup();
	}

	/**
	 * The loggers and gtpBackendAlarms must exist before readProfile runs, because it may raise
	 * the status-handling-disabled alarm.
	 */
	protected void localInitialize() throws ActivitySetupException
	{
		initializationAndCleanupLogger = getLogger(SubComponent.InitializationAndCleanup);
		workflowLogger		= getLogger(SubComponent.Workflow);
		messageProcessingLogger  = getLogger(SubComponent.MessageProcessing);
		communicationLogger  = getLogger(SubComponent.Communication);
		gtpBackendAlarms = new GTPBackendAlarms();


		readProfile();
		if(isActivityEnabled)
		{
	    	// The counters are initialized before the FileWorker, CGF manager and gateway are
	    	// built, because each of them receives this handler.
	    	backEndCounterHandler = new GTPPBackEndCounterHandler();
	    	backEndCounterHandler.initializeCDRSuccessfulTransmittedCounter(getName());
	    	backEndCounterHandler.initializeCDRSuccessfullyWrittenToDiskCounter(getName());
	    	backEndCounterHandler.initializeCGFStatusChangedCounter(getName());
			// Must precede the gateway, which takes fileWorker as a constructor argument.
			initializeCDRPersistenceSetup();
			gtppCgfManager = new GTPPCgfManagerImpl(gtpBackendProperty.getGTPPCGFManagerProperty(),
												   gtpBackendAlarms, 
												   communicationLogger, 
												   backEndCounterHandler,
												   initializationAndCleanupLogger, 
												   messageProcessingLogger, workflowLogger);
	
			gateway = new GTPPGateway(gtppCgfManager, 
			       		gtpBackendProperty.getGTPPGatewayProperty(), 
			       		messageProcessingLogger, 
			       		communicationLogger, 
			       		fileWorker, 
			       		backEndCounterHandler,
			       		gtpBackendAlarms);
	
			try 
			{
			    gtppRequestHandler = new GTPPRequestHandler(gateway, 
			    		gtpBackendProperty.getGTPPRequestHandlerProperty(), 
			    		initializationAndCleanupLogger,
			    		communicationLogger, 
			    		messageProcessingLogger);
			} 
			catch (GTPPRequestHandlerInitializationException e) 
			{
				initializationAndCleanupLogger.log(Level.SEVERE, "Error occured initializing Transport Handler.", e);
				// The file worker, CGF manager and gateway built above stay assigned; the null
				// checks in localCleanup cover them.
				throw new ActivitySetupException(e);
			}
			
			// The watcher consumes the same queue that localProcess offers to and sends each batch
			// through gtppRequestHandler, so it must be created after it.
			if(cgfconfig.supportMultipleCDRs.getBooleanValue())
			queueWatcher = new ConcurrentQueueWatcher(gtpBackendProperty.getBlockSize(),
					gtpBackendProperty.getTimeSliceInterval(), 
					queue,
					initializationAndCleanupLogger, workflowLogger, 
					gtppRequestHandler, false);
			
			if(headerDetailsProfile!=null && headerDetailsProfile.isCDRHeaderRequired.getValue())
			cdrHeaderCreator = new CDRHeaderCreator(headerDetailsProfile, cgfconfig.encodingType.getValueAsString());
		}
	}

	private void readProfile() throws ActivitySetupException
	{
		GTPGeneralProfile config = getSystem().getProfile(GTPGeneralProfile.class);
		cgfconfig = getSystem().getProfile(GTPCDRHandlingProfile.class);
		asn1ProfileConfig = getSystem().getProfile(ASN1Profile.class);
		headerDetailsProfile = getSystem().getProfile(HeaderDetailsProfile.class);
		isActivityEnabled = config.activityEnabled.getValue();
		
		supportSystemType = SupportSystemType.checkSupportSystemType(config.supportSystem.getValueAsString());
		// Setup fails when the license check fails, unless the system configuration is protected.
		if(!SupportSystemType.checkSupportSystemLicense(supportSystemType, true) && ! getSystem().getConfig().isProtected())
		{
			throw new ActivitySetupException("Failed to get License for " + supportSystemType + "in Activity " + getName());
		}
		
		// Both inherited fields are set whether or not the activity is enabled.
		isBackEndPresent = true;
		priceParameterCounterType = PricingParameterHelper.getPricePrameterCounterType(supportSystemType, "kdr");
		
		// A disabled activity only switches off ASN.1 validation; no encoder or backend properties
		// are built.
		if(!isActivityEnabled)
		{
		   asn1ProfileConfig.setValidationRequired(false);	
		}
		else
		{
		backendASNEncoder = new GTPPBackendASNEncoder(cgfconfig,asn1ProfileConfig);
		gtpBackendProperty = new GTPBackendProperty(config, cgfconfig, getName());
		// The nested if raises the alarm only for UDP transport when both echo and node-alive
		// handling are disabled; other protocols never raise it here.
		if((gtpBackendProperty.getTransportProtocol()).equals(ProtocolType.UDP))
		if(!gtpBackendProperty.isEchoEnabled() && !gtpBackendProperty.isNodeAliveEnabled())
			gtpBackendAlarms.raiseAlarmStatusHandlingDisabled(gtpBackendProperty.getActivityName(), "");

		}
	}

	  
    /**
     * Each value array holds a description, a category, the counter class name, its getter name
     * and the full activity name. The keys combine the collection, the config name and the last
     * path segment of the activity name: "a/b/GTPBE" gives "GTPBE", and a name without "/" is used
     * whole, since lastIndexOf returns -1. LinkedHashMap keeps the three counters in insertion
     * order.
     */
    public Map<String, String[]> getCounterDefinitionForPM()
    {
        Map<String, String[]> monitors = new LinkedHashMap<String, String[]>();
        
        String className = "cmg.stdapp.gtp.gtpprime.backend.counter.GTPPBackendCounterForPM";
        String category = getSystem().getConfig().getCollectionName() + "/" + belongsTo().getConfigName() + " counters";
        String activityName = getName().substring(getName().lastIndexOf("/")+1);
        String configCounterName = getSystem().getConfig().getCollectionName() + "/" + belongsTo().getConfigName() +"."+ activityName;
        
        String[] monitorInfo;
        monitorInfo = new String[] { "Number of CDRs transmitted successfully to CGF in Data Record Transfer Requests.", 
                category, className,"getCDRSuccessfulTransmittedCount", getName() };
       
    
        monitors.put(configCounterName + ": Successfully transmitted, Records" , monitorInfo);
        
        monitorInfo = new String[] { "number of CDRs written to disk as the response for Data Record Transfer Request has not been received.", 
                category, className, "getCDRSuccessfullyWrittenToDiskCount", getName() };
        monitors.put(configCounterName + ": Written, No of CDRs" , monitorInfo);
        
        monitorInfo = new String[] { "number of CGF context switches from \" out of order \" to \" active\" and \" active to out of order\".", 
                category, className, "getCGFStatusChangedCount", getName() };
        monitors.put(configCounterName + ": State Changes, No of CGFs" , monitorInfo);
        
        return monitors;
    }

    private void initializeCDRPersistenceSetup() throws ActivitySetupException
    {
        // The resolved keepDir root is checked, with creation flags, before the per-activity
        // subdirectory is made under it.
        String workingDirRoot = FilePathResolver.getPath(cgfconfig.keepDir.getValueAsString());
        FileUtils.checkDirectory(workingDirRoot, true, true, initializationAndCleanupLogger);
        
        // Both slash kinds are mapped to the platform separator, so a root or activity name with
        // mixed separators yields one consistent path.
        workingDir = (workingDirRoot + File.separator + getName()).replace('\\', File.separatorChar).replace('/', File.separatorChar);
        
        try 
        {
            FileUtils.createDirectory(workingDir, initializationAndCleanupLogger); 
        } 
        catch (PermissionException e) 
        {
            throw new ActivitySetupException(e.getMessage(),e);
        }
        // Built from the already normalized workingDir, so it needs no separator replacement of
        // its own.
        temporaryDir = workingDir + File.separator + "tmp";
        try 
        {
            FileUtils.createDirectory(temporaryDir, initializationAndCleanupLogger);
        } 
        catch (PermissionException e) 
        {
            throw new ActivitySetupException(e.getMessage(),e);
        }
        
        fileProperty = setFileProperty();
        
        try 
        {
            fileWorker = new FileWorker(fileProperty, 
                    initializationAndCleanupLogger, 
                    workflowLogger,
                    backEndCounterHandler);
        } 
        catch (PermissionException e) 
        {
            throw new ActivitySetupException(e.getMessage(),e);
        }
    }

    /**
     * Builds uncompressed, non-ASCII, unblocked output settings, with the index running 0 to 99999
     * and reset at start, and a per-file record limit taken from maxCDRsInFile.
     */
    private FileProperty setFileProperty()
    {
        FileProperty fileProperty = new FileProperty();
        fileProperty.setActivityName(getName());
        fileProperty.setCompressionType(FileUtils.CompressionType.COMPRESSION_TYPE_NONE);
        fileProperty.setCreatePathIfNotExists(true);
        fileProperty.setWorkingDirectory(workingDir);
        fileProperty.setTemporaryDir(temporaryDir);
        fileProperty.setFileNameStructure(FILE_NAME_STRUCTURE); 
        fileProperty.setIndexEnd(MAX_INDEX_VALUE);
        fileProperty.setIndexStart(INDEX_START_VALUE);
        fileProperty.setMaxRecordPerFile(cgfconfig.maxCDRsInFile.getIntValue());
        fileProperty.setResetIndexAtStart(true);
        fileProperty.setAsciiEncodingRequired(false);
        fileProperty.setBlockedOutputRequired(false);

        return fileProperty;

    }
    
    public SupportSystemType getSupportSystemType() 
    {
        return supportSystemType;
    }
    
    /**
     * readProfile overwrites this field during initialization, so a value set before
     * localInitialize does not survive it.
     */
    public void setSupportSystemType(SupportSystemType supportSystemType) 
    {
        this.supportSystemType = supportSystemType;
    }
}
