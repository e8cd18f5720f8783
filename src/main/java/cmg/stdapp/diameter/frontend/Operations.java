/*
 * Converts between Diameter messages and MapEvents for a message handler. processRequest flattens
 * the request AVPs into a MapEvent, adds the session id, peer host and optional header data,
 * checks the message origin and starts the transaction with the event; when a step fails it
 * returns an error answer instead. processResponse later reads the MapEvent back from the
 * transaction and finds the session id stored by processRequest. It then converts the map to AVPs,
 * derives the result code and error bit, and wraps the answer, session action and interim interval
 * in an OperationsResponse.
 */
package cmg.stdapp.diameter.frontend;

import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.stdapp.diameter.common.MessageUtil;
import cmg.stdapp.diameter.common.TracingUtil;
import cmg.stdapp.diameter.model.ModelException;
import cmg.stdapp.diameter.model.ParseExceptionWithFailedAvp;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.ErrorMessageAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.SessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Operations {

    /**
     * Returns null once the event has been handed to transaction.begin. Any non-null return is an
     * answer to send in its place, because the transaction was not started.
     */
    public static DiameterAnswer processRequest(final MasterTransaction transaction, final DiameterActivity.MessageHandler handler, final String actName) {

        final Logger myLogger = handler.getLogger();

        final DiameterRequest diameterRequest = (DiameterRequest)transaction.getRequest().getData();
        final String sessionId = transaction.getRequest().getSessionData().getID();

        // Parse the Avps to the MapEvent 
        try {

            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Diameter Request parsing from AVP to Map Event will be done now for [sessionId=" + sessionId + "]");
            }
            // The AVPs are copied into a new list, so the extra command-code AVP below is added
            // only to the list being parsed.
            final List<Avp> aAvpList = new ArrayList<Avp>(diameterRequest.getAvps());

            // When the handler defines an AVP code for it, the command code goes into the map as
            // an ordinary AVP with the M-bit cleared.
            if (handler.getCommandCodeAvpCode() != null) {
                final Avp aAvp = new Avp(handler.getCommandCodeAvpCode().intValue());
                aAvp.setData(diameterRequest.getCommandCode());
                aAvp.setMBit(false);
                aAvpList.add(aAvp);
            }
            final Map tmp = handler.parseAvpsToMap(aAvpList, null);

            final MapEvent myEvent = handler.createEvent();

            myEvent.addParameters(tmp);
            // processResponse reads this entry back to find the session; if it is missing there,
            // no answer is built.
            myEvent.addParameter(DiameterProfile.SESSION_KEY_NAME, sessionId);

            // The check is told whether the request carried Origin-State-Id; an answer returned
            // here ends processing before the transaction starts.
            final DiameterAnswer ans = handler.validateMessageOrigin(transaction, myEvent.containsKey("Origin-State-Id"));
            if (ans != null) {
                return ans;
            }

            // The peer host name is added only when both the message and its peer info are
            // present.
            if (diameterRequest.getDiameterMessage() != null) {
                if (diameterRequest.getDiameterMessage().getPeerInfo() != null) {
                    final String peerInfo = diameterRequest.getDiameterMessage().getPeerInfo().getHostName();
                    myEvent.addParameter(DiameterProfile.PEER_INFO, peerInfo);
                }
            }
            // Add the header information in the Map event
            if (handler.isHeaderRequiredInMapEvent()) {
                MessageUtil.addHeaderInformation(diameterRequest.getDiameterMessage(), myEvent);

                MessageUtil.addPFlag(diameterRequest.getDiameterMessage(), myEvent);
                MessageUtil.addTFlag(diameterRequest.getDiameterMessage(), myEvent);
            }

            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("mapEvent formed from Diameter Request, Forwarding it in Business Logic. mapEvent is : " + myEvent.toString());
            }

            // Begin is the last step, so the business logic receives only a fully built event; any
            // exception before it produces an error answer.
            transaction.begin(myEvent);
        } catch (final ParseExceptionWithFailedAvp e) {
            myLogger.severe("Failed parsing AVP list to Map Event for [sessionId=" + sessionId + "]. Replying with Result-Code=" + e.getResultCode() + ". Reason : " + e.getMessage());
            // The parse failure supplies its own result code and failed AVP, so the answer names
            // the AVP that could not be mapped. The exception text is added as a non-mandatory
            // Error-Message AVP unless it is null or empty.
            final DiameterAnswer answer = handler.messageValidator.createErrorAnswer(diameterRequest, e.getResultCode(), e.getFailedAvp());

            final String errorMessage = e.getMessage();
            if (errorMessage != null && errorMessage.length() > 0) {
                final Avp avp = new ErrorMessageAvp(errorMessage);
                avp.setMBit(false);
                answer.add(avp);
            }
            return answer;
        } catch (final Exception e) {
            // In the case of other exceptions send the Result code as
            // unable to comply
            myLogger.log(Level.SEVERE, "Unable to create MapEvent from Diameter Request with [sessionId=" + sessionId + "]. Reason: " + e.getMessage(), e);
            // Any other failure answers 5012 with failed-AVP code 0, which means no particular AVP
            // is reported as failed.
            final DiameterAnswer answer = handler.messageValidator.createErrorAnswer(diameterRequest, 5012L, 0);
            return answer;
        }
        return null;
    }

    /**
     * Builds the Diameter answer from the MapEvent of the transaction.
     * 
     * @param transaction transaction holding the MapEvent and the original request
     * @param handler message handler for the activity
     * @return the answer and the session handling to apply
     */
    public static OperationsResponse processResponse(final Transaction transaction, final DiameterActivity.MessageHandler handler) {

        final MapEvent mapEvent = transaction.getEvent();
        final Object sessionId = mapEvent.getParameter(DiameterProfile.SESSION_KEY_NAME);
        final Logger myLogger = handler.getLogger();

        // Without the session key stored by processRequest, nothing is built and the session is
        // kept: no answer and interval -1.
        if (null == sessionId) {
            myLogger.severe("State pattern inconsistency for session, no sessionId in MapEvent.");
            return new OperationsResponse(false, -1, null);
        }

        final String sessionID = sessionId.toString();
        // Defaults to 5012 and changes only when a lone Result-Code AVP is read successfully, so
        // every other path keeps 5012 for the error bit and the 4002 check.
        long resultCode = 5012L;

        final DiameterRequest request = (DiameterRequest)transaction.getMaster().getRequest().getData();

        List<Avp> avps = null;
        try {
            final Map aProcessingMap = mapEvent.getParameterContainer();
            // Puts the command code into the container handed to parseMapToAvps, next to the event
            // parameters.
            aProcessingMap.put("Command-Code", request.getCommandCode());
            avps = handler.parseMapToAvps(aProcessingMap);
            if (request.getCommandCode() == 275 || request.getCommandCode() == 265) {
                // Two AVPs at position 4 (Record Number and Record Type) are deleted from the list.
                final int accountinRecordPosition = 4;
                final int accountingRecordNumber = 4;

                // Both removals use index 4. The first drops the AVP at position 4, and the second
                // drops the one shifted into its place, which was originally at 5. The list must
                // hold at least six AVPs here.
                avps.remove(accountinRecordPosition);
                avps.remove(accountingRecordNumber);
            }

        } catch (final ModelException me) {
            // A conversion failure answers 5012, built directly from the request, and keeps the
            // session.
            myLogger.severe("Failed while parsing the MapEvent to Diameter Answer. [Reason:" + me.getMessage() + "] Therefore replying to [" + DiameterProfile.SESSION_KEY_NAME + "=" + sessionID + "] with Result-Code=5012. MapEvent was [" + mapEvent.toString() + "]");

            final DiameterAnswer answer = handler.messageValidator.createErrorAnswer(request, 5012L, 0);
            return new OperationsResponse(false, -1, answer);
        }

        DiameterAnswer answer = request.createAnswer(resultCode);

        Avp theResultCodeAvp = null;
        Avp theExperimentalResultAvp = null;
        // With one AVP or none, the result code is not inspected and stays 5012.
        if (avps.size() > 1) {
            // Update the session ID
            if (handler.variant.getAvpsOut()[0] == avps.get(0)) {
                final SessionIdAvp sIdAvp = new SessionIdAvp(sessionID);
                sIdAvp.setMBit(true);
                avps.set(0, sIdAvp);
            }
            // Update the Diameter RC based on Result-Code or Experimental
            // response
            final Iterator<Avp> theAvpIterator = avps.iterator();
            // If a code appears more than once, the last occurrence is kept.
            while (theAvpIterator.hasNext()) {
                final Avp theAvp = theAvpIterator.next();
                if (theAvp.getAvpCode() == 268) {
                    theResultCodeAvp = theAvp;
                } else if (theAvp.getAvpCode() == 297) {
                    theExperimentalResultAvp = theAvp;
                }
            }
            // If both AVP's are not found then log a warning message with the
            // same
            if (theResultCodeAvp == null && theExperimentalResultAvp == null) {
                myLogger.warning("Result-Code and Experimental-Result-Code mismatch. One must be set, none is set in MapEvent [" + DiameterProfile.SESSION_KEY_NAME + "=" + sessionID + "]");
                answer = request.createAnswer(resultCode);
            }
            // Set the Result-Code
            else if (theResultCodeAvp != null && theExperimentalResultAvp == null) {
                // A readable Result-Code becomes the result code, and any value other than 2001 is
                // logged as a warning; an unreadable value leaves 5012.
                try {
                    resultCode = theResultCodeAvp.getAsInt();
                    if (myLogger.isLoggable(Level.WARNING) && resultCode != 2001L) {
                        myLogger.warning("Result-Code set: " + resultCode + " from MapEvent [" + DiameterProfile.SESSION_KEY_NAME + "=" + sessionID + "].");
                    }
                } catch (final AvpDataException theException) {
                    myLogger.warning("Failed to get Result-Code from MapEvent [" + DiameterProfile.SESSION_KEY_NAME + "=" + sessionID + "]. The value: " + theResultCodeAvp);
                }
            }
            // Set the Experimental Result-code
            else {
                // Reached whenever Experimental-Result is present. A Result-Code alongside it is
                // dropped from the AVP list, so only Experimental-Result is answered, and
                // resultCode stays 5012.
                try {
                    answer.remove(new ResultCodeAvp(resultCode));
                    if (theResultCodeAvp != null) {
                        avps.remove(theResultCodeAvp);
                    }
                    if (myLogger.isLoggable(Level.WARNING)) {
                        final List<Avp> theGroupedAvp = theExperimentalResultAvp.getDataAsGroup();
                        final StringBuffer theAvpString = new StringBuffer();
                        for (final Avp theAvp : theGroupedAvp) {
                            theAvpString.append("\tAVP: ").append(theAvp.getName());
                            // Sub-AVP names are separated by newlines, with none after the last.
                            if (theGroupedAvp.indexOf(theAvp) != theGroupedAvp.size() - 1) {
                                theAvpString.append("\n");
                            }
                        }
                        myLogger.warning("Experimental-Result AVP set in MapEvent [" + DiameterProfile.SESSION_KEY_NAME + "=" + sessionID + "] Sub AVPs:\n" + theAvpString.toString());
                    }
                } catch (final AvpDataException theException) {
                    myLogger.warning("Failed to get Experimental-Result from MapEvent [" + DiameterProfile.SESSION_KEY_NAME + "=" + sessionID + "]. The value: " + theExperimentalResultAvp);
                }
            }
        }
        // Derive the Error Flag of the answer from the result code
        final boolean isEFlagSet = resultCode / 1000L == 3;

        // Record Type is updated only for other commands than 275 and 265
        // with at least 6 AVPs in the answer
        if (request.getCommandCode() != 275 && request.getCommandCode() != 265 && avps.size() >= 6) {
            // The variant receives the same list object that becomes the answer's AVPs, so any
            // change it makes to the list is sent.
            handler.variant.updateRecordType(avps, isEFlagSet, request);
        }

        // Move the AVP with code 260 to the front of the answer
        if (request.getCommandCode() == 16777214) {
            int iLoop = 0;
            // Finds the first AVP with code 260. If none exists, iLoop equals size and the list
            // is left as it is.
            for (iLoop = 0; iLoop < avps.size() && avps.get(iLoop).getAvpCode() != 260; iLoop++) {}
            // Example: with 260 at index 3, that AVP is inserted at index 0, which shifts the
            // original to index 4; removing iLoop + 1 then drops that duplicate.
            if (iLoop < avps.size()) {
                avps.add(0, avps.get(iLoop));
                avps.remove(iLoop + 1);
            }
        }

        answer.setAvps(avps);

        // Applies the same rule as isEFlagSet to the message header.
        answer.getDiameterMessage().setErrorBit(resultCode / 1000L == 3);
        long accountingInterimInterval = -1;
        // Command 275 keeps interval -1; other commands ask the variant, which is given the
        // answer, the request and the event.
        if (request.getCommandCode() != 275) {
            accountingInterimInterval = handler.variant.getAcctInterim(answer, request, mapEvent);
        }
        int resultAction = 0;
        try {
            // Result-Action is read from its string form; if it is absent or not an integer, it
            // stays 0.
            final Object myObj = mapEvent.getParameter("Result-Action");
            if (myObj != null) {
                resultAction = Integer.parseInt(myObj.toString());
            }
        } catch (final Exception ex) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.fine("An error occurred while reading the Result Action. Exception message:  " + ex.getMessage());
            }
        }

        OperationsResponse result;
        // Result code 4002 takes precedence over Result-Action: the session is removed and the
        // answer is sent.
        if (resultCode == 4002) {
            myLogger.warning("Resultcode " + resultCode + " removing session.");
            result = new OperationsResponse(true, accountingInterimInterval, answer);
        }
        // Removes session and sends the answer
        else if (resultAction == 1) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Result Action is 1. Therefore removing Session.");
            }
            result = new OperationsResponse(true, accountingInterimInterval, answer);
        }
        // Removes session and discards answer
        else if (resultAction == 2) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Result Action is 2. Therefore removing Session and discarding the answer.");
            }
            // Action 2 ends the session and carries no answer.
            result = new OperationsResponse(true, accountingInterimInterval, null);
        }
        // Send answer and no other action
        else {
            // Any other action, including 0, keeps the session and carries the answer.
            result = new OperationsResponse(false, accountingInterimInterval, answer);
        }

        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Sending DiameterAnswer for [" + DiameterProfile.SESSION_KEY_NAME + "=" + sessionID + "] AVPs included in response : \n" + TracingUtil.printAVPCodes(answer.getDiameterMessage()));
        }
        return result;
    }
}
