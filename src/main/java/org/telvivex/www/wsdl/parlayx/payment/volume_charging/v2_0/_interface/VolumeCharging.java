/*
 * Declares a second form of the volume charging port. Here the end user is named by an Axis URI,
 * and every service fault is reduced to PolicyException or ServiceException.
 */
package org.telvivex.www.wsdl.parlayx.payment.volume_charging.v2_0._interface;

import java.math.BigDecimal;
import java.rmi.Remote;
import java.rmi.RemoteException;

import org.apache.axis.types.URI;
import org.telvivex.www.schema.parlayx.common.v2_0.PolicyException;
import org.telvivex.www.schema.parlayx.common.v2_0.ServiceException;
import org.telvivex.www.schema.parlayx.payment.v2_0.Property;

/**
 * Volume charging Web Service
 * @see org.telvivex.www.schema.parlayx.common.v2_0.PolicyException
 * @see org.telvivex.www.schema.parlayx.common.v2_0.ServiceException
 */
public interface VolumeCharging extends Remote {
    public void chargeVolume(URI endUserIdentifier, long volume,
            String billingText, String referenceCode) throws RemoteException, PolicyException,
            ServiceException;

	/**
	 * getAmount also takes an array of Property values, letting the caller pass extra named
	 * parameters.
	 */
	public BigDecimal getAmount(URI endUserIdentifier, long volume, Property[] parameters)
			throws RemoteException, PolicyException, ServiceException;

    /**
     * Refund mirrors chargeVolume in its arguments and faults.
     */
    public void refundVolume(URI endUserIdentifier, long volume,
            String billingText, String referenceCode) throws RemoteException, PolicyException,
            ServiceException;
}
