/*
 * Accepts incoming Diameter RAR and ASR requests and hands them to business logic as MapEvents
 * inside runtime transactions, then turns the business-logic result back into a Diameter answer.
 * processRequest(DiameterRequest) optionally validates the request, creates a master transaction
 * routed to the configured out connections, attaches a session, and calls
 * processRequest(MasterTransaction, String). That method parses the AVPs into a MapEvent and
 * begins the transaction. The answer is normally sent later by processResponse, which parses the
 * MapEvent back into AVPs. Error paths, timeouts and failures answer at once through
 * createErrorAnswer, which copies the request's Session-Id into the answer.
 */
package cmg.stdapp.diameter.backend;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.RuntimeEngine;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.IllegalRecordNumber;
import cmg.runtime.engine.session.IllegalSessionStateException;
import cmg.runtime.engine.session.InvalidSessionDataException;
import cmg.runtime.engine.session.SessionBusyException;
import cmg.runtime.engine.session.SessionData;
import cmg.runtime.engine.session.SessionHandler;
import cmg.runtime.engine.session.SessionNotFoundException;
import cmg.runtime.engine.session.SessionOperationException;
import cmg.runtime.engine.session.SessionValidator;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.BaseSystemHelper;
import cmg.services.Services;
import cmg.stdapp.diameter.common.DiameterVariant;
import cmg.stdapp.diameter.common.RarAsrUtil;
import cmg.stdapp.diameter.common.TracingUtil;
import cmg.stdapp.diameter.frontend.OperationsResponse;
import cmg.stdapp.diameter.model.ModelException;
import cmg.stdapp.diameter.model.ParseExceptionWithFailedAvp;
import cmg.stdapp.diameter.model.Parser;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEventParameterInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.profiles.DiameterProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.DiameterRequestSignatures;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.MessageValidationException;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.ErrorMessageAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ReAuthRequestTypeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.SessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves both as the runtime's initial activity for the transactions it creates and as the
 * Diameter stack's request listener. A request is answered directly only on error paths; on
 * success the answer comes from processResponse.
 */
public class HandleRequest extends AbstractInitialActivity implements ApplicationRequestListener {

    private final DiameterActivity backEnd;
    private final SessionHandler sessionHandler;
    private final SessionValidator sessionValidator;
    private final DiameterVariant diamImpl;
    private final Logger logger;
    /**
     * Set once in the constructor. When true, processRequest skips validateRequest, so requests
     * with any command code go on to the transaction.
     */
    private boolean isAnyRequestLicenceEnabled;

    /**
     * Parser for RAR and ASR.
     */
    private final Parser parser;

    /**
     * Takes its system and name from the backend activity and is assigned to that system's config
     * id, so transactions created here belong to the same configuration as the backend.
     */
    public HandleRequest(DiameterActivity diameterActivity,
                         Parser rarAsrParser, // parser for RAR and ASR
                         SessionHandler sessionHandler, SessionValidator validator,
                         DiameterVariant diamImpl,
                         final Logger logger) throws Exception {
        backEnd = diameterActivity;
        parser = rarAsrParser;
        this.sessionHandler = sessionHandler;
        this.sessionValidator = validator;
        this.diamImpl = diamImpl;
        this.logger = logger;

        this.setSystem(diameterActivity.getSystem());
        this.setName(diameterActivity.getName());
        this.assignTo(diameterActivity.getSystem().getConfig().getConfigId());

        // Request validation is skipped when this licence is enabled
        isAnyRequestLicenceEnabled = Services.isLicensedItemOk("2/CXC4010200/54");
    }

    @Override
    protected void localCleanup() {
    }

    @Override
    protected void localInitialize() throws ActivitySetupException {
    }

    /**
     * A CongestionException from the runtime engine propagates to processRequest, which answers
     * 3004 (DIAMETER_TOO_BUSY) without creating a transaction.
     */
    MasterTransaction createTrans(Request request) throws CongestionException {
        MasterTransaction transaction = ((RuntimeEngine)this.getSystem().getConfig().getRuntimeEngine()).createTransaction(this, request);
        transaction.setBackEndPresent(true);
        initiateTransaction(transaction);
        return transaction;
    }

    /**
     * Fans the master transaction out to every out connection. One child transaction is created;
     * for n connections the loop splits n-1 copies routed to indexes 1..n-1, and the original goes
     * to index 0. With 3 connections, i=1 and i=2 give two splits, making three branches in all.
     * With no connections no child transaction is created.
     */
    private void initiateTransaction(final MasterTransaction transacation) {
        BaseSystem[] outSystems = this.getSystem().getSettings().getOutConnections();
        if ((outSystems.length) > 0) {
            Transaction transaction = transacation.createTransaction();
            transaction.pushTrace(this);
            Transaction newTransaction;
            for (int i = 1; i < outSystems.length; i++) {
                newTransaction = transaction.split();
                newTransaction.setNextActivity(BaseSystemHelper.getActivity(outSystems[i]));
            }
            transaction.setNextActivity(BaseSystemHelper.getActivity(outSystems[0]));

            return;
        }
    }

    /**
     * Does no work itself; the request is driven from processRequest instead.
     */
    @Override
    protected ProcessingResults localProcess(Transaction transaction) {
        return ProcessingResults.SUCCESS;
    }

    @Override
    public void transactionFinished(Transaction transaction) {
        // Nothing to do
    }

    /**
     * On timeout the original request is answered with 5012 and the request's Session-Id (AVP 263)
     * listed as the Failed-AVP. A send failure is only logged.
     */
    @Override
    public void transactionTimeout(Transaction transaction) {
        DiameterRequest myRequest = (DiameterRequest) transaction.getMaster().getRequest().getData();
        DiameterAnswer myAnswer = createErrorAnswer(myRequest, 5012L, 263, logger);

        try {
            myAnswer.send();
        } catch (Exception e) {
            Object id = transaction.getEvent().getParameter(DiameterProfile.SESSION_ID);
            logger.log(Level.SEVERE, "Error while sending DIAMETER_UNABLE_TO_COMPLY 5012 as response for timeout for sessionId=" + id, e);
        }
    }

    @Override
    public void transactionFailed(Transaction transaction) {
        // 5012 is kept when the event is missing, has no Result-Code, or its value is not a
        // number. For example, "3002" gives 3002, while "abc" leaves 5012.
        long diameterErrorCode = 5012L;
        MapEvent event = transaction.getEvent();
        if (null != event && null != event.getParameter("Result-Code")) {
            try {
                diameterErrorCode = Long.parseLong(event.getParameter("Result-Code").toString());
            } catch (NumberFormatException nfe) {
                logger.finer("Error retrieving result-code from event. Will use the default value 5012.");
            } catch (Exception e) {
                logger.finer("Error retrieving result-code from event. Will use the default value 5012. Reason: " + e.getMessage());
            }
        }

        // The Failed-AVP is always the Session-Id here, whatever result code was chosen.
        DiameterRequest myRequest = (DiameterRequest) transaction.getMaster().getRequest().getData();
        DiameterAnswer myAnswer = createErrorAnswer(myRequest, diameterErrorCode, 263, logger);

        try {
            myAnswer.send();
        } catch (Exception e) {
            Object id = transaction.getEvent().getParameter(DiameterProfile.SESSION_ID);
            logger.log(Level.SEVERE, "Error while sending " + diameterErrorCode + " as response for transaction failure for sessionId=" + id, e);
        }
    }

    public void activate() throws ActivitySetupException {
    }

    public void deactivate() {
    }

    /**
     * Only RAR and ASR signatures are offered to the runtime, matching the command codes
     * validateRequest accepts.
     */
    @Override
    public Collection<SignatureMetaData> listSupportedSignatures() {
        return Arrays.asList(DiameterRequestSignatures.REQ_SIGNATURE_RAR, DiameterRequestSignatures.REQ_SIGNATURE_ASR);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /**
     * Returns the answer for the stack to send. A null return means either that business logic has
     * started and processResponse will answer later, or that a duplicate record was dropped
     * silently.
     */
    public DiameterAnswer processRequest(DiameterRequest diameterRequest) {
        // A rejected request returns the answer carried by the exception. No transaction exists
        // yet, so nothing has to be discarded.
        if (!isAnyRequestLicenceEnabled) {
            try {
                validateRequest(diameterRequest, logger);
            } catch (MessageValidationException e) {
                severe(Level.SEVERE, e.getMessage(), e);
                return e.getAnswer();
            }
        }
        Request request = new cmg.stdapp.diameter.common.DiameterRequest(diameterRequest, backEnd, super.getShortName(), diamImpl);
        MasterTransaction transaction;
        try {
            transaction = createTrans(request);
        }  catch(CongestionException e){
            finer("Diameter B-E is facing congestion problem hence rejecting the message with answer DIAMETER_TOO_BUSY.");
            // A failedAvpCode of 0 adds no Failed-AVP; the answer carries only the result code and
            // Session-Id.
            return createErrorAnswer(diameterRequest, 3004L, 0, logger);
        }

        try {
            if (finer()) {
                finer("Received a Diameter Request containing AVPs: \n"
                        + TracingUtil.printAVPCodes(diameterRequest.getDiameterMessage()));
            }
            // Getting, creating or processing the session can throw the session exceptions caught
            // below. Each one discards the transaction and maps to its own answer.
            SessionData session = sessionHandler.getOrCreateSession(backEnd, request);

            transaction.setSession(session.getId());
            sessionHandler.processSession(sessionValidator, session, request);
            String id = transaction.getRequest().getSessionData().getID();
            // A non-null answer means parsing failed and the transaction never began, so it is
            // discarded here. A null answer means the transaction is running and must stay alive.
            DiameterAnswer answer = processRequest(transaction, id).getAnswer();
            if (answer != null) {
                transaction.discard();
            }
            return answer;
        } catch (SessionNotFoundException e) {
            severe(transaction, "SessionNotFoundException Diameter B-E session not found.");
            transaction.discard();
            // An unknown session is answered with 5002 and the Session-Id marked as the
            // Failed-AVP.
            return createErrorAnswer(diameterRequest, 5002L, 263, logger);
        } catch (IllegalSessionStateException e) {
            severe(transaction, "IllegalSessionStateException Diameter B-E got a " + e.getRequestedType() + " in wrong session state. Current state is " + e.getLatestType(), e);
            transaction.discard();
            // The Failed-AVP code comes from the Diameter variant. Session-Id is listed only if
            // that code equals 263.
            return createErrorAnswer(diameterRequest,  5012L, diamImpl.getRecordTypeCode(), logger);
        } catch (IllegalRecordNumber e) {
            // toss silently
            transaction.discard();
            severe(transaction, "IllegalRecordNumber Diameter B-E detected a duplicate record," +
                    " silently discarding it. Record number: " + e.getRequestedNumber(), e);
            return null;
        } catch (SessionBusyException e) {
        severe(transaction, " Diameter B-E session is busy with outstanding request.", e);
            transaction.discard();
            return createErrorAnswer(diameterRequest,  5012L, diamImpl.getRecordTypeCode(), logger);
        } catch (InvalidSessionDataException e) {
        	  severe(transaction, "InvalidSessionDataException Diameter B-E failed decoding diameter request, got invalid session data for session ".concat(e.getSessionID()));
            transaction.discard();
            // Invalid session data is answered with 5004 and the Session-Id as the Failed-AVP.
            return createErrorAnswer(diameterRequest, 5004L, 263, logger);
        } catch (SessionOperationException e) {
            severe(transaction, "InvalidSessionDataException Diameter B-E failed decoding diameter request, failed to decode sub session AVP data");
            transaction.discard();
            return createErrorAnswer(diameterRequest, 5012L, diamImpl.getRecordTypeCode(), logger);
        } catch (Exception ge) {
        	  severe(transaction, "Internal Exception :" + ge.getMessage());
            transaction.discard();
            return createErrorAnswer(diameterRequest,   5012L, diamImpl.getRecordTypeCode(), logger);
        }
    }

    /**
     * SESSION_ID and COMMAND_CODE come from the backend profile. SESSION_KEY_NAME comes from the
     * frontend profile and is the first key processResponse looks up.
     */
    final static MapEventParameterInfo SESSION_ID = DiameterProfile.SESSION_ID;
    final static MapEventParameterInfo COMMAND_CODE = DiameterProfile.COMMAND_CODE;
    final static MapEventParameterInfo SESSION_KEY_NAME =
        com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile.SESSION_KEY_NAME;

    /**
     * Called once business logic has finished with the transaction's MapEvent. The session id is
     * read from SESSION_KEY_NAME, falling back to "Session-Id". If neither is present, nothing is
     * sent and (false, -1) is returned.
     */
    public OperationsResponse processResponse(Transaction transaction) {
        MapEvent mapEvent = transaction.getEvent();
        Object sessionId = (mapEvent.getParameter(SESSION_KEY_NAME) != null)? mapEvent.getParameter(SESSION_KEY_NAME) : mapEvent.getParameter("Session-Id");

        if (null == sessionId) {
            severe("State pattern inconsistency for session, no sessionId in MapEvent.");
            return new OperationsResponse(false, -1);
        }

        String sessionID = sessionId.toString();
        DiameterAnswer answer = null;
        long resultCode = 5012L;

        DiameterRequest request = (DiameterRequest) transaction.getMaster().getRequest().getData();

        try {
            // The original request's command code is put into the event so that parseMapToAvps
            // sees it next to the business-logic parameters.
            mapEvent.addParameter(COMMAND_CODE, request.getCommandCode());
            List<Avp> avps = parser.parseMapToAvps(mapEvent.getParameterContainer());

            // First AVP after Session-ID will be holding Result-Code
            if (avps.size() > 1) {
                Object obj = avps.get(1);

                if (obj instanceof Unsigned32) {
                    try {
                        resultCode = ((Unsigned32) obj).getAsUint();
                    } catch (AvpDataException e) {
                        if (finer()) {
                            logger.finer(e.getMessage());
                        }
                    }
                } else {
                    warning("ResultCode not set in MapEvent for [" + SESSION_KEY_NAME + "=" + sessionID + "] Therefore will be set to 5012");
                }
            }

            answer = request.createAnswer(resultCode);
            answer.setAvps(avps);
        } catch (ModelException me) {
            severe("Failed while parsing the MapEvent to Diameter Answer. [Reason:" + me.getMessage()+"]"
                    +" Therefore replying to ["
                    + SESSION_KEY_NAME + "=" + sessionID
                    + "] with Result-Code=5012"
                    + ". MapEvent was [" +mapEvent.toString()+ "]");

            // When parsing fails, the answer is a plain 5012 with the Session-Id copied in and no
            // Failed-AVP. The send below still happens.
            answer = createErrorAnswer(request, 5012L, 0, logger);
        }

        OperationsResponse result = new OperationsResponse(true, -1);

        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Sending DiameterAnswer for [" + SESSION_KEY_NAME + "=" + sessionID + "] "
                    + "AVPs included in response : \n" + TracingUtil.printAVPCodes(answer.getDiameterMessage()));
        }

        // After sending, the master transaction is marked as answered and records the backend's
        // counter name.
        answer.send();
        transaction.getMaster().setResponseSendFromFrontEnd(true);
        transaction.getMaster().setPricingParameterCounterType(backEnd.getCounterName());

        return result;
    }

    /**
     * Returns (false, -1) once the transaction has begun, meaning the answer comes later. Returns
     * (true, answer) when parsing failed, and the caller then discards the transaction and returns
     * that answer.
     */
    protected OperationsResponse processRequest(MasterTransaction transaction, String sessionId) {
        final com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest diameterRequest =
                (com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest) transaction.getRequest().getData();

        try {
            if (finer()) {
                logger.finer("Diameter Request parsing from AVP to Map Event will be done now for [sessionId="
                        + sessionId + "]");
            }

            // The AVPs are copied into a new list so that the synthetic Command Code AVP is added
            // to the copy only.
            List<Avp> aAvpList = new ArrayList<Avp>(diameterRequest.getAvps());

            // The extra AVP is built only when the parser has a command-code AVP code configured.
            // Its M-bit is cleared.
            if (parser.getCommandCodeAvpCode() != null) {
                // Creating Command Code AVP.
                Avp aAvp = new Avp(parser.getCommandCodeAvpCode());
                aAvp.setData(diameterRequest.getCommandCode());
                aAvp.setMBit(false);
                aAvpList.add(aAvp);
            }

            Map<String, Object> tmp = parser.parseAvpsToMap(aAvpList, null);
            MapEvent myEvent = backEnd.getEventFactory().createEvent();
            myEvent.addParameters(tmp);

            // Adding Session id and command code parameters in MapEvent formed from Diameter Request.
            myEvent.addParameter(SESSION_ID, sessionId);
            myEvent.addParameter(COMMAND_CODE, diameterRequest.getCommandCode());

            if (finer()) {
                logger.finer("mapEvent formed from Diameter Request, " +
                        "Forwarding it in Business Logic. mapEvent is : " + myEvent.toString());
            }

            // Starts business logic with the event; from here the answer depends on
            // processResponse, transactionTimeout or transactionFailed.
            transaction.begin(myEvent);

            // The answer is sent later from processResponse.
            return new OperationsResponse(false, -1);
        } catch (ParseExceptionWithFailedAvp e) {
            logger.severe("Failed parsing AVP list to Map Event for [sessionId=" + sessionId
                    + "]. Removing session and replying with Result-Code=" + e.getResultCode()
                    + ". Reason : " + e.getMessage());

            DiameterAnswer answer
                    = createErrorAnswer(diameterRequest, e.getResultCode(), e.getFailedAvp(), logger);

            // Add the parse error message to the answer.
            String errorMessage = e.getMessage();

            if (null != errorMessage && errorMessage.length() > 0) {
                Avp avp = new ErrorMessageAvp(errorMessage);
                avp.setMBit(false);
                answer.add(avp);
            }

            return new OperationsResponse(true, answer);
        } catch (Exception e) {
            logger.severe("Unable to create MapEvent from Diameter Request with [sessionId=" + sessionId + "]. Reason: " + e.getMessage());
            // Any other failure gives a plain 5012 with no Failed-AVP.
            DiameterAnswer answer = createErrorAnswer(diameterRequest, 5012L, 0, logger);
            return new OperationsResponse(true, answer);
        }
    }

    /**
     * Builds an answer with the given result code and puts the request's Session-Id AVP first when
     * one exists. A Failed-AVP is added only when failedAvpCode is 263: the request's own
     * Session-Id if present, otherwise a new empty SessionIdAvp. Any other value, such as 0, adds
     * none.
     */
    private DiameterAnswer createErrorAnswer(final DiameterRequest diameterRequest,
                                             final long diameterErrorCode,
                                             final int failedAvpCode, final Logger logger) {
        DiameterAnswer diameterAnswer = new DiameterAnswer(diameterRequest, diameterErrorCode);
        // 263 is the Session-Id AVP code
        Avp diameterSessionIDObject = diameterRequest.getAvp(263);

        if (diameterSessionIDObject != null) {
            if (logger.isLoggable(Level.FINER)) {
                try {
                    logger.finer("Diameter Request [Session ID=" + diameterSessionIDObject.getAsUTF8String()
                            + "] is being replied with [Result-Code=" + diameterErrorCode + "].");
                } catch (AvpDataException e) {
                    logger.finer("Diameter Request [Session ID=<Not Found in Request>]"
                            + " is being replied with [Result-Code=" + diameterErrorCode + "].");
                }
            }

            diameterAnswer.add(0, diameterSessionIDObject);
        }


        if (failedAvpCode == 263) {
            if (diameterSessionIDObject != null) {
                diameterAnswer.addFailedAvp(diameterSessionIDObject);
            } else {
                diameterAnswer.addFailedAvp(new SessionIdAvp());
            }
        }

        return diameterAnswer;
    }

    /**
     * Passes 0 so no Session-Id Failed-AVP is added, then adds the given AVP as the only
     * Failed-AVP.
     */
    private DiameterAnswer createErrorAnswer(final DiameterRequest diameterRequest,
                                             final long diameterErrorCode,
                                             final Avp failedAvp, final Logger logger) {
        DiameterAnswer diameterAnswer = createErrorAnswer(diameterRequest, diameterErrorCode, 0, logger);
        diameterAnswer.addFailedAvp(failedAvp);
        return diameterAnswer;
    }

    /**
     * Checks run in order and the first failure is thrown. Each exception carries a ready answer,
     * which processRequest returns unchanged.
     */
    protected final void validateRequest(final DiameterRequest diameterRequest,
                                         final Logger logger) throws MessageValidationException {
        final int cc = diameterRequest.getCommandCode();

        // Any command code other than RAR or ASR gets 3001.
        if (cc != RarAsrUtil.RAR_CODE && cc != RarAsrUtil.ASR_CODE) {
            throw new MessageValidationException(createErrorAnswer(
                    diameterRequest, 3001L, cc, logger),
                    "Received a Diameter Request not supported by Diameter Charging B-E activity.");
        }

        // 285 is the Re-Auth-Request-Type AVP code
        if ((cc == RarAsrUtil.RAR_CODE) && diameterRequest.getAvp(285) == null) {
            // A RAR without AVP 285 gets 5005, with a new ReAuthRequestTypeAvp listed as the
            // Failed-AVP to show which AVP is missing.
            Avp avp = new ReAuthRequestTypeAvp();
            throw new MessageValidationException(createErrorAnswer(
                    diameterRequest, 5005L, avp, logger),
                    "Mandatory AVP Re-Auth Request Type is missing in Re-Auth Request.");
        }

        // The first check has already limited the command code to RAR or ASR, so any request
        // reaching here is tested for AVP 259. Its presence leads to 5012.
        if (cc == RarAsrUtil.ASR_CODE || cc == RarAsrUtil.RAR_CODE) {
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Received a RAR/ASR Request checking for Auth-Application ID.");
            }

            // 259 is the Acct-Application-Id AVP code
            if (diameterRequest.getAvp(259) != null) {
                throw new MessageValidationException(createErrorAnswer(
                        diameterRequest, 5012L, cc, logger),
                        "Invalid Application Id for RAR/ASR.");
            }
        }
    }

}
