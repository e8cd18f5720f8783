/*
 * Declares the Server operations that _ServerStub sends through the ORB and that ServerPOA hands
 * to a servant.
 */
package IACC;

/*
 * Stand-in for ServerOperations of the IACC interface (IDL-generated there, not served), written from
 * its callers in cmg.stdapp.nokia_iacc: the operations of the IDL interface Server.
 */
public interface ServerOperations
{
	String isServerUp()
		throws IACC.RemoteException;

	IACC.Subscriber[] hasCredit2(IACC.Subscriber[] attributes, int aDesc)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException;

	IACC.Subscriber[] commitReservation2(IACC.Subscriber[] attributes)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException;

	IACC.Subscriber[] cancelReservation2(IACC.Subscriber[] attributes)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException;

	IACC.OneAttribute[] hasCredit(IACC.OneAttribute[] attributes, int aDesc)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException;

	IACC.OneAttribute[] commitReservation(IACC.OneAttribute[] attributes)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException;

	IACC.OneAttribute[] cancelReservation(IACC.OneAttribute[] attributes)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException;

	IACC.OneAttribute[] makeTopUp(IACC.OneAttribute[] attributes)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException;

	String getVersion()
		throws IACC.RemoteException;
}
