/*
 * Serves the three volume charging operations by turning each call into a ParlayX request and
 * waiting for its outcome. Each method first rejects a null end user or a zero volume with
 * SVC0002. It then creates a session, registers it as pending, invokes the request, blocks in
 * WebServiceUtils.waitForResult and unregisters the session. An unfinished session becomes SVC0001
 * with error code 5, and a non-OK response status becomes a ServiceException carrying that status.
 */
package org.telvivex.www.wsdl.parlayx.payment.volume_charging.v2_0.service;

import cmg.stdapp.wsfe.WebServiceUtils;
import cmg.stdapp.wsfe.WebServicesConstants;
import cmg.stdapp.wsfe.parlayx.ParlayXConstants;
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

import org.apache.axis.types.URI;
import org.telvivex.www.schema.parlayx.common.v2_0.PolicyException;
import org.telvivex.www.schema.parlayx.common.v2_0.ServiceException;
import org.telvivex.www.schema.parlayx.payment.v2_0.Property;
import org.telvivex.www.wsdl.parlayx.payment.volume_charging.v2_0._interface.VolumeCharging;

/**
 * Implementation of the volume charging Web Service
 */
public class VolumeChargingBindingImpl implements VolumeCharging {
	private static final String LOGGER_NAMESPACE = "module.Communication.ParlayX>";
	/**
	 * One logger shared by all instances; it is passed to waitForResult together with the class
	 * name.
	 */
	private static Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

	@Override
	public void chargeVolume(URI endUserIdentifier, long volume, String billingText, String referenceCode)
			throws RemoteException, PolicyException, ServiceException {
		if (null == endUserIdentifier) {
			throw new ServiceException("SVC0002", "Invalid input value for message part %1",
					new String[] { "endUserIdentifier" });
		}
		// Only zero is rejected; a negative volume passes on to the request.
		if (volume == 0) {
			throw new ServiceException("SVC0002", "Invalid input value for message part %1", new String[] { "volume" });
		}
		// A missing text becomes an empty string, so the request never carries null for either
		// text.
		if (null == billingText) {
			billingText = "";
		}
		if (null == referenceCode) {
			referenceCode = "";
		}

		ParlayXSession session = new ParlayXSessionImpl((short) 2);
		// Operation code 4 is used only here; getAmount sets 5 and refundVolume sets 6, each with
		// session type 2.
		session.setOperation(4);
		// The session is registered as pending before the request is invoked. It is removed once
		// waitForResult returns, whatever the state, and its state and response are read only
		// after that.
		ParlayXSessionHandler.addSessionPendingRequest(session);
		ParlayXRequest chargeVolume = new VC_ChargeVolume(endUserIdentifier, volume, billingText, referenceCode);
		session.invokeRequest(chargeVolume);
		WebServiceUtils.waitForResult(session, myLogger, getClass().getName());
		ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());

		// Any state other than STATE_FINISHED becomes SVC0001 with the fixed error code 5, before
		// the response is looked at.
		if (session.getState() != WebServicesConstants.STATE_FINISHED) {
			Integer errorCode = 5;

			throw new ServiceException("SVC0001",
					"A service error occurred. Error code is %1", new String[] {errorCode.toString() });
		}
		// A finished session with a non-OK status fails with SVC0270, and the status fills %1; a
		// status of 3 gives resultCode=3.
		if (session.getResponse().status != WebServicesConstants.RESPONSE_OK) {
			throw new ServiceException("SVC0270",
					"Charging operation failed, the charge was not applied(resultCode=%1).",
					new String[] { String.valueOf(session.getResponse().status) });
		}

	}

	@Override
	public BigDecimal getAmount(URI endUserIdentifier, long volume, Property[] parameters)
			throws RemoteException, PolicyException, ServiceException {
		if (null == endUserIdentifier) {
			throw new ServiceException("SVC0002", "Invalid input value for message part %1",
					new String[] { "endUserIdentifier" });
		}
		if (volume == 0) {
			throw new ServiceException("SVC0002", "Invalid input value for message part %1",
					new String[] { "amount" });
		}
		// A null array skips this check. Otherwise every name must match an entry of
		// RATING_PROPERTY, and the first unmatched name fails the call with SVC0002 for the part
		// parameters.
		if (null != parameters) {
			for (int i = 0; i < parameters.length; i++) {
				String propertyName = parameters[i].getName();
				if (!VolumeChargingBindingImpl.validProperty(propertyName)) {
					throw new ServiceException("SVC0002", "Invalid input value for message part %1",
							new String[] { "parameters" });
				}
			}
		}

		ParlayXSession session = new ParlayXSessionImpl((short) 2);
		session.setOperation(5);
		ParlayXSessionHandler.addSessionPendingRequest(session);
		ParlayXRequest getAmount = new VC_GetAmount(endUserIdentifier, volume, parameters);
		session.invokeRequest(getAmount);
		WebServiceUtils.waitForResult(session, myLogger, getClass().getName());
		ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());

		if (session.getState() != WebServicesConstants.STATE_FINISHED) {
			Integer errorCode = 5;

			throw new ServiceException("SVC0001",
					"A service error occurred. Error code is %1", new String[] {errorCode.toString() });
		}
		// Unlike chargeVolume, a non-OK status here becomes SVC0001, with the status itself as the
		// error code.
		if (session.getResponse().status != WebServicesConstants.RESPONSE_OK) {
			Integer errorCode = session.getResponse().status;
			throw new ServiceException("SVC0001",
					"A service error occurred. Error code is %1", new String[] {errorCode.toString() });
		}
		try {
			// The amount is the toString form of the response parameter ParlayX_ConvertedAmount,
			// so it must be a decimal string such as 12.50.
			String amount = session.getResponse().response.getParameter("ParlayX_ConvertedAmount")
					.toString();
			return new BigDecimal(amount);
		} catch (Exception e) {
			// Any failure while reading or parsing the amount, such as a null parameter value or a
			// non-numeric string, becomes SVC0001 with error code 6.
			Integer errorCode = 6;
			throw new ServiceException("SVC0001",
					"A service error occurred. Error code is %1", new String[] {errorCode.toString() });
		}
	}

	@Override
	public void refundVolume(URI endUserIdentifier, long volume, String billingText, String referenceCode)
			throws RemoteException, PolicyException, ServiceException {
		if (null == endUserIdentifier) {
			throw new ServiceException("SVC0002", "Invalid input value for message part %1",
					new String[] { "endUserIdentifier" });
		}
		if (volume == 0) {
			throw new ServiceException("SVC0002", "Invalid input value for message part %1", new String[] { "volume" });
		}
		if (null == billingText) {
			billingText = "";
		}
		if (null == referenceCode) {
			referenceCode = "";
		}

		ParlayXSession session = new ParlayXSessionImpl((short) 2);
		session.setOperation(6);
		ParlayXSessionHandler.addSessionPendingRequest(session);
		ParlayXRequest chargeVolume = new VC_RefundVolume(endUserIdentifier, volume, billingText, referenceCode);
		session.invokeRequest(chargeVolume);
		WebServiceUtils.waitForResult(session, myLogger, getClass().getName());
		ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());

		if (session.getState() != WebServicesConstants.STATE_FINISHED) {
			Integer errorCode = 5;

			throw new ServiceException("SVC0001",
					"A service error occurred. Error code is %1", new String[] {errorCode.toString() });
		}
		// A non-OK status becomes SVC0001 with the status, not SVC0270 as in chargeVolume.
		if (session.getResponse().status != WebServicesConstants.RESPONSE_OK) {
			Integer errorCode = session.getResponse().status;
			throw new ServiceException("SVC0001",
					"A service error occurred. Error code is %1", new String[] {errorCode.toString() });
		}
	}

	/**
	 * Compares the name with every entry of RATING_PROPERTY using case-sensitive equals and
	 * returns true if any entry matches. An empty array makes every name invalid, and a null name
	 * throws NullPointerException when the array has entries.
	 */
	private static boolean validProperty(String propertyName) {
		boolean result = false;
		for (int i = 0; i < ParlayXConstants.RATING_PROPERTY.length; i++) {
			if (propertyName.equals(ParlayXConstants.RATING_PROPERTY[i])) {
				result = true;
			}
		}
		return result;
	}

}
