package cmg.runtime.engine;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.congestion.controller.RequestInspector;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.UnmanagedRequest;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.TransactionHandler;
import cmg.runtime.engine.transaction.TransactionHandlerInterface;
import cmg.runtime.engine.transaction.TransactionInitiator;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;
import cmg.services.mapevent.MapEventFactory;
import cmg.services.mapevent.TraceIndicator;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.JobProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtime.engine.RuntimeEngineInterface;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class that represent the runtime engine. I.e. the infrastructure used to process the requests and messages in the 
 * congestion management (runtime) solution.
 */
public class RuntimeEngine implements RuntimeEngineInterface {
	
	/**
	 * Configuration id for this engine
	 */
	private final ConfigId myID;
	
	/**
	 * The transaction handler of this engine 
	 */
	private final TransactionHandler myTransactionHandler ;
	
	/**
	 * The profile of this engine
	 */
	private final JobProfile myProfile;
	
	/**
	 * List of runtime inspectors
	 */
	private final List<RequestInspector> requestInspectors = new ArrayList<RequestInspector>();
	
	/**
	 * Logger for the runtime engine
	 */
	private final Logger logger = LoggerFactory.createLogger("module.Runtime Processing.Runtime Engine");
	
	/**
	 * CounterHandler
	 */
	private static final CounterHandler COUNTER_HANDLER = CounterHandler.getInstance();	
	
	/**
	 * Dummy request
	 */
	private static final UnmanagedRequest DUMMY_REQUEST = new UnmanagedRequest();
	
	/**
	 * The size of the processing thread pool
	 */
	private final int myProcessingThreadPoolSize;
	
	/**
	 * Factory of MAP Event implementations
	 * 
	 */
	private EventFactory eventFactory;
	

	/**
	 * Create and initialize this engine
	 */	
    public RuntimeEngine(ConfigId id, JobProfile profile) 
    {
    	this.myID = id;    	
    	this.myProfile = profile;
    	// Read first because the transaction handler is created with the pool size.
    	this.myProcessingThreadPoolSize = myProfile.processingThreadPoolSize.getIntValue();
    	myTransactionHandler = new TransactionHandler(myID, myProfile.transactionTimeout.getIntValue(), 
    			myProcessingThreadPoolSize);
    	myTransactionHandler.initialize();
    	myTransactionHandler.setConfigurationLevelCounterName(myProfile.supportSystem.getValueAsString());    	
    }
	
    /**
     * Start this engine
     */
    public void startup() throws InitializationException 
    {
    	// Counters are registered before the transaction handler starts.
    	createCounters();
    	getTransactionHandler().startup();
		logger.finer("RuntimeEngine started");
    }
    
	/**
	 * Method called to shut down this engine
	 */
	public void shutDown() 
	{
		getTransactionHandler().shutDown();		
		logger.finer("RuntimeEngine terminated");
	}

	/**
	 * Method used to add an inspector that controls access of all requests of this engine
	 * @param inspector the inspector to add
	 */
	public void addInspector(RequestInspector inspector) 
	{
		// An inspector added later applies only to transactions created afterwards.
		requestInspectors.add(inspector);
	}
	
	/**
	 * Get the transaction handler used by this runtime engine 
	 * @see com.ericsson.cm.common.configurationmanagement.onlineconfig.runtime.engine.RuntimeEngineInterface#getTransactionHandler()
	 */
	public TransactionHandlerInterface getTransactionHandler() 
	{
		return myTransactionHandler;
	}

    /**
     * Create a transaction for a given activity and request
     * @param activity the activity that needs to execute
     * @param request request that the activity needs to execute
     * @return the created transaction
     * @throws CongestionException when the transaction need to be rejected
     */
	public MasterTransaction createTransaction(TransactionInitiator activity, Request request) 
	throws CongestionException
	{
		// The transaction exists before any inspector runs, so a rejection must reject it
		// explicitly.
		final MasterTransaction transaction = myTransactionHandler.createTransaction(activity, request); 		
		// Inspectors run in insertion order; the first CongestionException stops the loop and
		// later inspectors are not consulted.
		for (RequestInspector inspector: requestInspectors) 
		{
			try 
			{
				inspector.controlAccess(request);
			} catch (CongestionException e) 
			{
				// Rejects the already created transaction before the exception reaches the caller.
				transaction.reject();
				throw e;
			}			
		}
		return transaction;
	}
	
	/**
	 * Create a transaction for a given activity and dummy request
	 * @param activity activity initiating the transaction
	 * @return the created transaction
	 */
	public MasterTransaction createTransaction(TransactionInitiator activity) 
	{
		// No inspector runs here, so this overload never throws CongestionException; all engines
		// share the same DUMMY_REQUEST.
		return myTransactionHandler.createTransaction(activity, DUMMY_REQUEST);
	}
	
	private void createCounters() 
	{
		COUNTER_HANDLER.createCounter(myID, "requestsNotDefined" , ValueType.PEG,"requestsNotDefined");
		COUNTER_HANDLER.createCounter(myID, "transactions.rejected" , ValueType.PEG,"transactions.rejected");
		COUNTER_HANDLER.createCounter(myID, "transactions.discarded" , ValueType.PEG,"transactions.discarded");
	}

	/**
	 * Get the number of threads in the processing thread pool
	 * @return the number of threads in the processing thread pool
	 */
	public int getProcessingThreadPoolSize() {
		return myProcessingThreadPoolSize;
	}

	public EventFactory getEventFactory() 
	{
		// Null until createEventFactory has been called.
		return eventFactory;
	}
	
    public void createEventFactory(NameSpaceBroker nsBroker)
    {
      eventFactory = new MapEventFactory(nsBroker, new TraceIndicator()
      {
        public boolean isEnabled()
        {
          // Read on every call, so a changed trace level takes effect at once; only exactly FINE
          // enables tracing, not FINER or FINEST.
          return Level.FINE == myTransactionHandler.getTraceLevel();
        }
      });
    }	

	public NameSpaceBroker getNameSpaceBroker() 
	{
		// Throws NullPointerException if createEventFactory has not been called.
		return eventFactory.getNameSpaceBroker();
	}	
	
	public JobProfile getMyProfile() {
		return myProfile;
	}
	
}
