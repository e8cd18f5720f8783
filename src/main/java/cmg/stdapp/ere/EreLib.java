/*
 * Runs each transaction's event through the shared rating-engine pool as a processing activity.
 * Initialization first checks that the engine's manager class can be loaded and instantiated, then
 * takes the pool from the connection pool manager and subscribes to it. Cleanup unsubscribes, so
 * localProcess relies on localInitialize having run first. Each process call chooses RatingData
 * rating or data-set rating from a system property, and any failure is rethrown so the transaction
 * does not report success.
 */
package cmg.stdapp.ere;

import cmg.connectionpool.ConnectionPoolManager;
import cmg.connectionpool.PoolActivity;
import cmg.runtime.engine.activity.AbstractProcessingActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Process Abstraction for
 * Ericsson Rating Interface
 *
 */
public class EreLib extends AbstractProcessingActivity implements MapInput,
        MapOutput, PoolActivity {
    private Logger myLogger;
    private EREPool myConnectionPool;

    @Override
    protected void localInitialize() throws ActivitySetupException {
        myLogger = getLogger();
        if ( myLogger.isLoggable(Level.FINER)){
        	myLogger.finer("Ericsson Rating Engine starting .....");
        }
        /**
         *  Test if required jar is available
         */
		try {
			// Creating an instance, and not just loading the class, makes a missing or
			// incompatible engine library fail at setup instead of at the first event; all three
			// reflection failures map to the same setup error.
			Class.forName("ericsson.ere.management.EreManager").newInstance();
		} catch (InstantiationException e) {
			throw new ActivitySetupException(
					"Either the ERE software [ere.jar] is missing or a wrong version is being used");
		} catch (IllegalAccessException e) {
			throw new ActivitySetupException(
					"Either the ERE software [ere.jar] is missing or a wrong version is being used");
		} catch (ClassNotFoundException e) {
			throw new ActivitySetupException(
					"Either the ERE software [ere.jar] is missing or a wrong version is being used");
		}

		// The pool is a single shared instance looked up by its class; localCleanup must
		// unsubscribe this same activity instance.
		myConnectionPool = ConnectionPoolManager.getInstance().getPool(EREPool.class);
		myConnectionPool.subscribe(this);
    }

    @Override
    protected void localCleanup() {
    	myConnectionPool.unsubscribe(this);
    }

    @Override
    protected ProcessingResults localProcess(Transaction transaction) {
    	if ( myLogger.isLoggable(Level.FINER)){
    		myLogger.finer("Executing " + getName());
    	}
    	/**
		 * Rate using RatingData if the online.ereMode property is RatingData,
		 * otherwise rate using the data set.
		 */
		try {
			// The property is read again on every call, so a change takes effect on the next
			// event. A missing value, or any value other than RatingData (compared ignoring case),
			// selects the data-set path.
			if ( (System.getProperty("online.ereMode") != null) && ( System.getProperty("online.ereMode").equalsIgnoreCase("RatingData")) ) {
				myConnectionPool.performRatingUsingRatingData(transaction.getEvent());
			} else {
				myConnectionPool.performRatingUsingDataSet(transaction.getEvent());
			}
		} catch (Throwable e) {
			// Every failure, Errors included, is logged and passed on, so the transaction fails
			// instead of the event being reported as rated.
			myLogger.severe("Exception caught while processing ERE: " + e);
			throw new RuntimeException("Exception caught while processing ERE", e);
		}
		return ProcessingResults.SUCCESS;
    } // process

	/**
	 * Any request string gets false, whatever its content.
	 */
	@Override
	public boolean isInterested(String aRequest) {
		return false;
	}
} // class
