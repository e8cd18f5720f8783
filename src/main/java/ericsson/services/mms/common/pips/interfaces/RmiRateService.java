package ericsson.services.mms.common.pips.interfaces;

import ericsson.services.mms.common.rate.RateException;
import ericsson.services.mms.common.rate.interfaces.RateResult;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Rating of a remote client over RMI; the server adds the client's address.
 */
public interface RmiRateService extends Remote {

	RateResult rate(Map ratingItems) throws RateException, RemoteException;
}
