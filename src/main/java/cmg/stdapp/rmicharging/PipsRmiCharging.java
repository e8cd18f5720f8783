/*
 * Exposes charging over RMI. localInitialize reads the profile, prepares fixed congestion replies
 * and builds a PipsServer that is handed this object, and activate and deactivate then start and
 * stop that server. Each charge, check, refund, rate or event call packs its arguments into a
 * ChargingRequestEvent tagged with an action, wraps it in a PipsRmiRequest carrying the matching
 * signature, and runs it as a held master transaction, returning the response object or a
 * congestion reply. On the processing side the same "action" parameter decides the reply:
 * localProcess, transactionFailed and transactionTimeout each build a RateResult, a PipsResult or
 * pass the event back, and give it to the master transaction's resumeAfterProcessing. Request IDs
 * come from a static counter shared by all instances.
 */
package cmg.stdapp.rmicharging;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.Response;
import cmg.runtime.engine.processing.ResponseHolder;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.ontop.ChargingRequestEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.rmicharging.profiles.PipsRmiChargingProfile;

import ericsson.services.mms.common.pips.exceptions.PipsException;
import ericsson.services.mms.common.pips.interfaces.ChargingService;
import ericsson.services.mms.common.pips.interfaces.PipsResult;
import ericsson.services.mms.common.pips.result.PipsResultImpl;
import ericsson.services.mms.common.pips.result.RateResultImpl;
import ericsson.services.mms.common.rate.RateException;
import ericsson.services.mms.common.rate.interfaces.RateResult;
import ericsson.services.mms.common.rate.interfaces.RateService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PipsRmiCharging extends AbstractInitialActivity implements ChargingService, ServiceInitiator, RateService, MapInput, MapOutput, GenericInterface {

    private Logger myLogger;
    /**
     * Built once in localInitialize and returned as the same instance to every charge, check or
     * refund caller whose transaction creation throws CongestionException.
     */
    private PipsResult congestionResult;
    /**
     * Rate counterpart of congestionResult, returned by executeRateTransaction on congestion.
     */
    private RateResult congestionRateResult;
    private PipsServer server;
    /**
     * Static and only changed under lock, so IDs are unique across all instances of this class;
     * the first ID handed out is 0.
     */
    private static long requestIdCounter = 0;
    /**
     * Holds the ID from the most recent getRequestId call on this instance.
     */
    protected long requestId = 0;
    private final static Object lock = new Object();

    /**
     * Method that is called when the activity should initialize
     * its local resources.
     */
    protected void localInitialize() throws ActivitySetupException {
        // Must run before activate, which calls server.start without checking that server was
        // created.
        myLogger = getLogger();
        PipsRmiChargingProfile config = (PipsRmiChargingProfile) getProfile();

        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Init of RMI Charging Server");
        }

        //Create a congestion Result and keep it ready
        congestionResult = new PipsResultImpl();
        // Status 101 and the congestion text are fixed here once, so congestion replies cost no
        // allocation per request.
        congestionResult.setStatus(101);
        congestionResult.setDescription("The request is denied due to congestion");

        congestionRateResult = new RateResultImpl();
        congestionRateResult.setStatus(101);
        congestionRateResult.setDescription("The request is denied due to congestion");

        int trafficPort;
        try {
            // A trafficPort value that is not a whole number, for example "abc", falls back to
            // 1324 instead of failing setup.
            trafficPort = Integer.parseInt(config.trafficPort.getValueAsString());
        } catch (NumberFormatException nfe) {
            trafficPort = 1324;
        }

        try {
            // Any failure while building the server, including a heartBeatTimeOut that
            // Long.parseLong rejects, is logged and rethrown as ActivitySetupException, leaving
            // server null.
            server = new PipsServer(config.host.getValueAsString(),
                    config.port.getValueAsString(),
                    trafficPort,
                    config.serviceName.getValueAsString(),
                    this,
                    Long.parseLong(config.heartBeatTimeOut.getValueAsString()),
                    myLogger);
        } catch (Exception e) {
            myLogger.severe("Error while starting the Pips Server : " + e);
            throw new ActivitySetupException("Unable to start the Pips Server : " + e);
        }

        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Initialised RMI Charging server.");
        }
    }

    /**
     * Nothing is released here; the server is stopped in deactivate instead.
     */
    protected void localCleanup() {
    }

    /**
     * Activates the engine. Starts the PIPS Server.
     */
    public void activate() throws ActivitySetupException {
        // Depends on localInitialize having assigned server.
        server.start();
    }

    /**
     * Deactivates the engine. Stops the PIPS Server.
     */
    public void deactivate() {
        // server stays null when its construction failed in localInitialize, so there is nothing
        // to stop.
        if (server != null) {
            try {
                server.stop();
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Pips engine has been deactivated successfully.");
                }
            } catch (RemoteException e) {
                // A failed stop is only logged, so deactivate never throws.
                myLogger.severe("Failed to stop the PIPS Server");
            }
        }
    }

    /**
     * Builds the reply for this transaction from its event, hands it to the master transaction and
     * always reports SUCCESS.
     */
    protected ProcessingResults localProcess(Transaction transaction) {
        MapEvent event = transaction.getEvent();
        Response response;
        // For action "event" the event itself is the reply, which executeEventTransaction later
        // turns into its parameter map; every other action gets a result object built from the
        // event's parameters.
        if (event.getParameter("action").equals("event")) {
            response = new ResponseHolder(event);
        } else {
            response = new ResponseHolder(createPipsResult(event));
        }
        // The object passed here is what the executeXxxTransaction methods cast after reading the
        // response, so its type must match the action: RateResult for "rate", MapEvent for
        // "event", PipsResult otherwise.
        transaction.getMaster().resumeAfterProcessing(response);
        return ProcessingResults.SUCCESS;
    }

    /**
     * This methods creates the correct response according to the contents in the
     * event. It will create not only Pips result, but also possible a RateResult.
     * This way, the same execute Rate/Charge/Charge/refund transaction will work
     * in both cases.
     */
    private Object createPipsResult(MapEvent event) {
        //Check if rate or charge
        String action = String.valueOf(event.getParameter("action"));
        // Only "rate" yields a RateResult; charge, check and refund share the PipsResult branch,
        // so one processing flow serves all of them.
        if (action != null && action.equals("rate")) {
            RateResult rateResult = new RateResultImpl();
            try {
                // If "result" is missing or not a number, the problem is logged and the status
                // keeps the RateResultImpl default, while description and units are still filled
                // in.
                rateResult.setStatus(Integer.parseInt(event.getParameter("result").toString()));
            } catch (NumberFormatException nfe) {
                myLogger.severe("Numberformat exception when creating RateResult, resultcode in event not a valid number");
            } catch (NullPointerException npe) {
                myLogger.severe("Parameter 'result' missing when creating RateResult!");
            }
            rateResult.setDescription(String.valueOf(event.getParameter("resultDescription")));
            // Units are taken from the "price" parameter.
            rateResult.setUnits(String.valueOf(event.getParameter("price")));

            return rateResult;
        } else {
            PipsResult pipsResult = new PipsResultImpl();
            try {
                // Each field is set in its own try block, so a bad or missing parameter is logged
                // and skips only that field while the rest of the result is still built.
                pipsResult.setStatus(Integer.parseInt(event.getParameter("result").toString()));
            } catch (NumberFormatException nfe) {
                myLogger.severe("Numberformat exception when creating PipsResult, resultcode in event is not a valid number");
            } catch (NullPointerException npe) {
                myLogger.severe("Parameter 'result' missing when creating PipsResult!");
            }

            try {
                pipsResult.setDescription(String.valueOf(event.getParameter("resultDescription").toString()));
            } catch (NullPointerException npe) {
                myLogger.severe("Required parameter 'resultDescription' missing, unable to create a correct PipsResult");
            }

            try {
                pipsResult.setBalance(String.valueOf(event.getParameter("balance")));
            } catch (NullPointerException npe) {
                myLogger.severe("Required parameter 'balance' missing, unable to create a correct PipsResult");
            }

            try {
                pipsResult.setCDRText(String.valueOf(event.getParameter("CDRText")));
            } catch (NullPointerException npe) {
                myLogger.severe("Required parameter 'CDRText' missing, unable to create a correct PipsResult");
            }

            try {
                pipsResult.setPrice(String.valueOf(event.getParameter("price")));
            } catch (NullPointerException npe) {
                myLogger.severe("Required parameter 'price' missing, unable to create a correct PipsResult");
            }

            try {
                // The "sp" parameter is read as an ArrayList of subsequent request parameters.
                ArrayList subSequentList = (ArrayList) event.getParameter("sp");
                pipsResult.addSubsequentRequestParameter(subSequentList);
            } catch (NullPointerException npe) {
                myLogger.severe("Required parameter 'sp' missing, unable to create a correct PipsResult");
            }
            return pipsResult;
        }
    }

    /**
     * Method to create a unique request ID
     */
    public long getRequestId() {
        // Post-increment under the static lock: the first call returns 0, the next 1, and so on,
        // and two concurrent callers never receive the same value.
        long id;
        synchronized (lock) {
            id = requestIdCounter++;
            requestId = id;
        }
        return id;
    }

    /**
     * Generic method to execute a transaction
     */
    private PipsResult executeTransaction(ChargingRequestEvent requestEvent, Request request) {
        try {
            // A CongestionException from createTransaction skips the request entirely and returns
            // the shared congestion result.
            MasterTransaction transaction = createTransaction(request);
            // Create a requestId
            String transactionKey = String.valueOf(getRequestId());
            // The ID is stored on the event as "requestID" before the transaction begins, so it
            // travels with the event through processing.
            requestEvent.addParameter("requestID", transactionKey);

            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Create Transaction: " + transactionKey);
            }

            // The response read after beginAndHold is cast to PipsResult, which localProcess,
            // transactionFailed and transactionTimeout supply for any action other than "rate" and
            // "event".
            transaction.beginAndHold(requestEvent);
            Response r = transaction.getResponse();
            return (PipsResult) r.getResponseObject();
        } catch (CongestionException ce) {
            return congestionResult;
        }
    }

    /**
     * Generic method to execute a transaction
     */
    private RateResult executeRateTransaction(ChargingRequestEvent requestEvent, Request request) {
        try {
            // Same steps as executeTransaction, but the response is cast to RateResult and
            // congestion returns congestionRateResult.
            MasterTransaction transaction = createTransaction(request);
            // Create a requestId
            String transactionKey = String.valueOf(getRequestId());
            requestEvent.addParameter("requestID", transactionKey);

            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Create Transaction: " + transactionKey);
            }

            transaction.beginAndHold(requestEvent);
            Response r = transaction.getResponse();
            return (RateResult) r.getResponseObject();
        } catch (CongestionException ce) {
            return congestionRateResult;
        }
    }

    /**
     * Generic method to execute a transaction
     */
    private Map executeEventTransaction(ChargingRequestEvent requestEvent, Request request) {
        // Same steps again, but the reply is the event itself and the caller receives its
        // parameter container.
        try {
            MasterTransaction transaction = createTransaction(request);
            // Create a requestId
            String transactionKey = String.valueOf(getRequestId());
            requestEvent.addParameter("requestID", transactionKey);

            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Create Transaction: " + transactionKey);
            }

            transaction.beginAndHold(requestEvent);
            Response r = transaction.getResponse();
            MapEvent event = (MapEvent) r.getResponseObject();
            return event.getParameterContainer();
        } catch (CongestionException ce) {
            // On congestion a new map is built per call holding Code 101 and the congestion text,
            // so event callers get a map in either case.
            Map errorMap = new HashMap();
            errorMap.put("Code", 101);
            errorMap.put("Description", "The request is denied due to congestion.");
            return errorMap;
        }
    }

    public PipsResult charge(String msisdn, String ppsMachineId, String TransactionId, String units, String remoteAddress)
            throws PipsException {

        // Fills a new event with subscriber, transaction ID and units, tags it "charge" and runs
        // it under the charge signature.
        ChargingRequestEvent requestEvent = getEventFactory().createChargingRequestEvent();
        requestEvent.setAction("charge");
        requestEvent.setSubscriberId(msisdn);
        requestEvent.setTransactionId(TransactionId);
        requestEvent.setUnits(units);
        // The PPS machine ID travels as the subscriber location.
        requestEvent.setSubscriberLocation(ppsMachineId);

        return executeTransaction(requestEvent,
                new PipsRmiRequest(requestEvent, this, getShortName(),
                PipsRmiRequest.CHARGE_REQUEST_SIGNATURE, remoteAddress));

    }

    public PipsResult charge(String msisdn, String ppsMachineId, String TransactionId, String units, Map extendedParamList, String remoteAddress)
            throws PipsException {
        ChargingRequestEvent requestEvent = getEventFactory().createChargingRequestEvent();
        requestEvent.setAction("charge");
        requestEvent.setSubscriberId(msisdn);
        requestEvent.setTransactionId(TransactionId);
        requestEvent.setUnits(units);
        requestEvent.setSubscriberLocation(ppsMachineId);
        // The caller's extra parameters are merged into the event and "ext" is set to "yes"; apart
        // from that the run is identical to the five-argument charge.
        requestEvent.addParameters(extendedParamList);
        requestEvent.addParameter("ext", "yes");

        return executeTransaction(requestEvent,
                new PipsRmiRequest(requestEvent, this, getShortName(),
                PipsRmiRequest.CHARGE_REQUEST_SIGNATURE, remoteAddress));
    }

    public PipsResult check(String msisdn, String ppsMachineId, String TransactionId, String units, String remoteAddress)
            throws PipsException {
        // Same as charge except the action "check" and the check signature.
        ChargingRequestEvent requestEvent = getEventFactory().createChargingRequestEvent();
        requestEvent.setAction("check");
        requestEvent.setSubscriberId(msisdn);
        requestEvent.setTransactionId(TransactionId);
        requestEvent.setUnits(units);
        requestEvent.setSubscriberLocation(ppsMachineId);

        return executeTransaction(requestEvent,
                new PipsRmiRequest(requestEvent, this, getShortName(),
                PipsRmiRequest.CHECK_REQUEST_SIGNATURE, remoteAddress));
    }

    public PipsResult check(String msisdn, String ppsMachineId, String TransactionId, String units,
            Map extendedParamList, String remoteAddress)
            throws PipsException {
        ChargingRequestEvent requestEvent = getEventFactory().createChargingRequestEvent();
        requestEvent.setAction("check");
        requestEvent.setSubscriberId(msisdn);
        requestEvent.setTransactionId(TransactionId);
        requestEvent.setUnits(units);
        requestEvent.setSubscriberLocation(ppsMachineId);
        requestEvent.addParameters(extendedParamList);
        // Marks the check as extended, as the extended charge does.
        requestEvent.addParameter("ext", "yes");

        return executeTransaction(requestEvent,
                new PipsRmiRequest(requestEvent, this, getShortName(), PipsRmiRequest.CHECK_REQUEST_SIGNATURE, remoteAddress));
    }

    public RateResult rate(Map rateItems, String remoteAddress)
            throws RateException {
        ChargingRequestEvent requestEvent = getEventFactory().createChargingRequestEvent();
        // The caller's map becomes the event's parameter container, and the action is set
        // afterwards so that it is still there once the container has been replaced.
        requestEvent.setParameterContainer(rateItems);
        requestEvent.setAction("rate");

        return executeRateTransaction(requestEvent,
                new PipsRmiRequest(requestEvent, this, getShortName(),
                PipsRmiRequest.RATE_REQUEST_SIGNATURE, remoteAddress));
    }

    public PipsResult refund(String msisdn, String ppsMachineId, String TransactionId, String units, String remoteAddress)
            throws PipsException {
        ChargingRequestEvent requestEvent = getEventFactory().createChargingRequestEvent();
        // Same as charge except the action "refund" and the refund signature.
        requestEvent.setAction("refund");
        requestEvent.setSubscriberId(msisdn);
        requestEvent.setTransactionId(TransactionId);
        requestEvent.setUnits(units);
        requestEvent.setSubscriberLocation(ppsMachineId);

        return executeTransaction(requestEvent,
                new PipsRmiRequest(requestEvent, this, getShortName(),
                PipsRmiRequest.REFUND_REQUEST_SIGNATURE, remoteAddress));
    }

    public PipsResult refund(String msisdn, String ppsMachineId, String TransactionId, String units,
            Map extendedParamList, String remoteAddress)
            throws PipsException {
        ChargingRequestEvent requestEvent = getEventFactory().createChargingRequestEvent();
        requestEvent.setAction("refund");
        requestEvent.setSubscriberId(msisdn);
        requestEvent.setTransactionId(TransactionId);
        requestEvent.setUnits(units);
        requestEvent.setSubscriberLocation(ppsMachineId);
        requestEvent.addParameters(extendedParamList);
        // Marks the refund as extended, as the extended charge does.
        requestEvent.addParameter("ext", "yes");

        return executeTransaction(requestEvent,
                new PipsRmiRequest(requestEvent, this, getShortName(), PipsRmiRequest.REFUND_REQUEST_SIGNATURE, remoteAddress));
    }

    public Map event(Map theMap, String remoteAddress) {
        ChargingRequestEvent requestEvent = getEventFactory().createChargingRequestEvent();
        // The caller's parameters go in first and setAction follows, so the "action" read in
        // localProcess is "event".
        requestEvent.addParameters(theMap);
        requestEvent.setAction("event");

        return executeEventTransaction(requestEvent,
                new PipsRmiRequest(requestEvent, this, getShortName(),
                PipsRmiRequest.EVENT_REQUEST_SIGNATURE, remoteAddress));
    }

    /**
     * Chooses the failure reply by action so the types match what localProcess would have
     * produced: a RateResult with status 9 for "rate", the event itself for "event", and a
     * PipsResult with status 9 for the rest.
     */
    public void transactionFailed(Transaction transaction) {
        MapEvent event = transaction.getEvent();
        String action = String.valueOf(event.getParameter("action"));
        Response response;
        if (action != null && action.equals("rate")) {
            RateResult rateResult = new RateResultImpl();
            rateResult.setStatus(9);
            rateResult.setDescription("Transaction failed.");
            response = new ResponseHolder(rateResult);
        } else if (action != null && action.equals("event")) {
            response = new ResponseHolder(event);
        } else {
            PipsResult pipsResult = new PipsResultImpl();
            pipsResult.setStatus(9);
            pipsResult.setDescription("Transaction failed.");
            response = new ResponseHolder(pipsResult);
        }
        transaction.getMaster().resumeAfterProcessing(response);
    }

    public void transactionFinished(Transaction transaction) {
    }

    public void transactionTimeout(Transaction transaction) {
        // Mirrors transactionFailed with status 15 and a timeout description, and also logs a
        // warning.
        MapEvent event = transaction.getEvent();
        if (myLogger.isLoggable(Level.WARNING)) {
            myLogger.warning("Transaction timeout");
        }
        String action = String.valueOf(event.getParameter("action"));
        Response response;
        if (action != null && action.equals("rate")) {
            RateResult rateResult = new RateResultImpl();
            rateResult.setStatus(15);
            rateResult.setDescription("Transaction timeout.");
            response = new ResponseHolder(rateResult);
        } else if (action != null && action.equals("event")) {
            response = new ResponseHolder(event);
        } else {
            PipsResult pipsResult = new PipsResultImpl();
            pipsResult.setStatus(15);
            pipsResult.setDescription("Transaction timeout.");
            response = new ResponseHolder(pipsResult);
        }
        transaction.getMaster().resumeAfterProcessing(response);
    }

    public String getIdentifier() {
        return "RMI Charging Server";
    }

    /**
     * Lists the five signatures defined by PipsRmiRequest, the same ones the request methods above
     * pass in.
     */
    public Collection<SignatureMetaData> listSupportedSignatures() {
        return Arrays.asList(PipsRmiRequest.CHARGE_REQUEST_SIGNATURE,
                PipsRmiRequest.CHECK_REQUEST_SIGNATURE,
                PipsRmiRequest.EVENT_REQUEST_SIGNATURE,
                PipsRmiRequest.RATE_REQUEST_SIGNATURE,
                PipsRmiRequest.REFUND_REQUEST_SIGNATURE);
    }
}
