/*
 * Declares the remote check, charge and refund calls, each in two forms: one taking msisdn,
 * ppsMachineId, transactionId and units, and one that adds a map of extended parameters. Each
 * returns a PipsResult and may fail with PipsException or, as an RMI remote interface, with
 * RemoteException.
 */
package ericsson.services.mms.common.pips.interfaces;

import ericsson.services.mms.common.pips.exceptions.PipsException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Check, charge and refund of a remote client over RMI; the server adds the client's address.
 */
public interface RmiChargingService extends Remote {

	PipsResult check(String msisdn, String ppsMachineId, String transactionId, String units)
			throws PipsException, RemoteException;

	/**
	 * The map is raw, so its key and value types are not checked.
	 */
	PipsResult check(String msisdn, String ppsMachineId, String transactionId, String units, Map extendedParamList)
			throws PipsException, RemoteException;

	PipsResult charge(String msisdn, String ppsMachineId, String transactionId, String units)
			throws PipsException, RemoteException;

	PipsResult charge(String msisdn, String ppsMachineId, String transactionId, String units, Map extendedParamList)
			throws PipsException, RemoteException;

	PipsResult refund(String msisdn, String ppsMachineId, String transactionId, String units)
			throws PipsException, RemoteException;

	PipsResult refund(String msisdn, String ppsMachineId, String transactionId, String units, Map extendedParamList)
			throws PipsException, RemoteException;
}
