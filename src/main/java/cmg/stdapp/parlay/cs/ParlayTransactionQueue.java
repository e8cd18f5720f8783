package cmg.stdapp.parlay.cs;

import cmg.protocols.parlay.cs.IpChargingSessionImpl;
import cmg.runtime.engine.transaction.Transaction;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * Class containing a thread pool and responder instances ready to send responses to the invoker after a subscriber activity
 * has been performed by the core. 
 * 
 */
public class ParlayTransactionQueue {

    /**
     * Constructor.
     * 
     * @param theApp A parlay application. 
     * @param poolsize The number of threads in the pool.
     */
    public ParlayTransactionQueue(ChargingInterface theApp, int poolsize) {
        myLogger = theApp.getLogger();
        // Executors.newFixedThreadPool throws IllegalArgumentException when poolsize is zero or
        // negative.
        myThreadPool = Executors.newFixedThreadPool(poolsize);
    }

    /**
     * Schedules the response for a processed transaction.
     * 
     * @param t the processed transaction
     */
    public void processed(Transaction t) {
        // Every transaction gets its own response handler. After shutDown the pool rejects new
        // work, so this call then throws RejectedExecutionException.
        myThreadPool.execute(new Responder(t, new ParlayCallbackResponseHandler(myLogger)));
    }

    public void shutDown() {
        // Responders already queued still run, but the call returns without waiting for them.
        myThreadPool.shutdown();
    }

    // //////////////////////////////////////////////POOL///////////////////////////////////////////
    /**
     * The pool responsible for sending responses to vas invokers.
     */
    private final ExecutorService myThreadPool;
    /**
     * The logger.
     */
    private final Logger myLogger;

    // //////////////////////////////////////////////RESPONDER///////////////////////////////////////////

    /**
     * 
     * Responder class, responsible for returning the response to the caller.
     */
    class Responder implements Runnable {

        /**
         * The transaction.
         */
        private final Transaction transaction;
        private final ParlayCallbackResponseHandler parlayCallbackResponseHandler;

        /**
         * Constructor.
         * 
         * @param t the transaction to respond to
         * @param parlayCallbackResponseHandler the handler sending the reply
         */
        public Responder(Transaction t, ParlayCallbackResponseHandler parlayCallbackResponseHandler) {
            transaction = t;
            this.parlayCallbackResponseHandler = parlayCallbackResponseHandler;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            MapEvent mapEvent = transaction.getEvent();

            try {
                // A missing ParlayAction parameter or a non-numeric value throws here. The catch
                // below turns that into a log entry and no reply is sent.
                int action = Integer.parseInt(mapEvent.getParameter("ParlayAction").toString());

                // reserve amount or reserve units
                if ((action == 0) || (action == 1)) {
                    ((IpChargingSessionImpl) mapEvent.getParameter("IpChargingSessionImpl")).setDoNotReserveTimeOut(true);
                }

                parlayCallbackResponseHandler.replyToClient(mapEvent);
            } catch (Exception anException) {
                // Any failure, including one inside replyToClient, is only logged with the
                // exception text and no stack trace. The transaction gets no reply and the pool
                // thread moves on.
                myLogger.severe("Exception occurred while trying to reply back Parlay request." + anException);
            }

        }

    }

}
