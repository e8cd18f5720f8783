/*
 * Each public operation first validates its arguments, then hands one request to run and reads the
 * session it returns. A state other than finished means the wait ended first, and a response
 * status other than OK means the request failed. chargeVolume and refundVolume raise both cases as
 * ChargeFailureException, and getAmount raises them as ServiceException before parsing its result
 * from the response. run keeps one order: register the session as pending with
 * ParlayXSessionHandler, invoke, wait, then remove it by session ID.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

import cmg.stdapp.wsfe.WebServiceUtils;
import cmg.stdapp.wsfe.WebServicesConstants;
import cmg.stdapp.wsfe.parlayx.ParlayXSession;
import cmg.stdapp.wsfe.parlayx.ParlayXSessionHandler;
import cmg.stdapp.wsfe.parlayx.ParlayXSessionImpl;
import cmg.stdapp.wsfe.parlayx.requests.ParlayXRequest;
import cmg.stdapp.wsfe.parlayx.requests.VC_ChargeVolume;
import cmg.stdapp.wsfe.parlayx.requests.VC_GetAmount;
import cmg.stdapp.wsfe.parlayx.requests.VC_RefundVolume;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.logging.Logger;

import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

/**
 * Serves chargeVolume, getAmount and refundVolume of Parlay X 1.0 by running one request per
 * call on a new session and blocking until it completes or the wait ends.
 */
public class VolumeChargingBindingImpl implements VolumeChargingPort {

    /**
     * Shared by all instances; run hands it to waitForResult together with the class name.
     */
    private static Logger myLogger = LoggerFactory.createLogger("module.Communication.ParlayX>");

    @Override
    public void chargeVolume(EndUserIdentifier endUserIdentifier, long volume, String billingText, String referenceCode)
            throws RemoteException, InvalidArgumentException, ChargeFailureException, UnknownEndUserException {
        // Runs before run, so a missing end user or a zero volume raises its fault without
        // creating a session.
        checkVolumeCall(endUserIdentifier, volume);
        // Null billing text and reference code reach the request as empty strings.
        ParlayXSession session = run(new VC_ChargeVolume(endUserIdentifier, volume, billingText == null ? "" : billingText,
                referenceCode == null ? "" : referenceCode));
        // The state is tested before the response, so getResponse is read only once the session
        // has finished.
        if (session.getState() != WebServicesConstants.STATE_FINISHED) {
            // The wait's length in the message is WS_TIMEOUT divided by 1000.
            throw new ChargeFailureException("Session " + session.getSessionID() + ". Failed to execute request within "
                    + WebServicesConstants.WS_TIMEOUT / 1000 + " seconds. Timeout.");
        }
        if (session.getResponse().status != WebServicesConstants.RESPONSE_OK) {
            throw new ChargeFailureException("Session " + session.getSessionID() + ". Failed to charge volume. Response is "
                    + session.getResponse().status);
        }
    }

    @Override
    public BigDecimal getAmount(EndUserIdentifier endUserIdentifier, long volume)
            throws RemoteException, InvalidArgumentException, UnknownEndUserException, ServiceException {
        checkVolumeCall(endUserIdentifier, volume);
        ParlayXSession session = run(new VC_GetAmount(endUserIdentifier, volume));
        if (session.getState() != WebServicesConstants.STATE_FINISHED) {
            throw new ServiceException(session.getSessionID(), "Failed to execute request within "
                    + WebServicesConstants.WS_TIMEOUT / 1000 + " seconds. Timeout.");
        }
        if (session.getResponse().status != WebServicesConstants.RESPONSE_OK) {
            // The three-argument constructor appends "Response is" and the status to the session's
            // message.
            throw new ServiceException(session.getSessionID(), "Failed to execute getAmount...", session.getResponse().status);
        }
        // Any exception here becomes the same ServiceException. That includes a
        // NullPointerException when ParlayX_ConvertedAmount is absent and a NumberFormatException
        // when its text is not a number. A parameter whose text is "12.50" yields a BigDecimal of
        // 12.50 with scale 2.
        try {
            return new BigDecimal(session.getResponse().response.getParameter("ParlayX_ConvertedAmount").toString());
        } catch (Exception e) {
            throw new ServiceException(session.getSessionID(), "Response did not contain parameter ParlayX_ConvertedAmount");
        }
    }

    @Override
    public void refundVolume(EndUserIdentifier endUserIdentifier, long volume, String billingText, String referenceCode)
            throws RemoteException, InvalidArgumentException, ChargeFailureException, UnknownEndUserException {
        checkVolumeCall(endUserIdentifier, volume);
        ParlayXSession session = run(new VC_RefundVolume(endUserIdentifier, volume, billingText == null ? "" : billingText,
                referenceCode == null ? "" : referenceCode));
        if (session.getState() != WebServicesConstants.STATE_FINISHED) {
            throw new ChargeFailureException("Session " + session.getSessionID() + ". Failed to execute request within "
                    + WebServicesConstants.WS_TIMEOUT / 1000 + " seconds. Timeout.");
        }
        if (session.getResponse().status != WebServicesConstants.RESPONSE_OK) {
            throw new ChargeFailureException("Session " + session.getSessionID() + ". Failed to refund volume. Response is "
                    + session.getResponse().status);
        }
    }

    /**
     * Only a null identifier and a volume of exactly 0 are refused, and a negative volume passes.
     * The end user is checked first, so a call with both faults gets UnknownEndUserException.
     */
    private static void checkVolumeCall(EndUserIdentifier endUserIdentifier, long volume)
            throws UnknownEndUserException, InvalidArgumentException {
        if (null == endUserIdentifier) {
            throw new UnknownEndUserException("EndUserIdentifier is missing");
        }
        if (volume == 0) {
            throw new InvalidArgumentException("Volume is 0 or missing");
        }
    }

    /**
     * Registers a new session, sends the request and waits for the workflow's answer.
     */
    private ParlayXSession run(ParlayXRequest request) {
        ParlayXSession session = new ParlayXSessionImpl();
        ParlayXSessionHandler.addSessionPendingRequest(session);
        // The session is already registered as pending when the request is invoked.
        session.invokeRequest(request);
        WebServiceUtils.waitForResult(session, myLogger, getClass().getName());
        // Runs once waitForResult returns, whether the wait ended with an answer or by running
        // out.
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
        return session;
    }
}
