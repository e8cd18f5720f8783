package org.telvivex;

/*
 * Stand-in for IpServiceOperations of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the operations of the IDL interface
 * IpService.
 */
public interface IpServiceOperations extends org.telvivex.IpInterfaceOperations
{
	void setCallback(org.telvivex.IpInterface appInterface)
		throws org.telvivex.TpCommonExceptions;

	void setCallbackWithSessionID(org.telvivex.IpInterface appInterface, int sessionID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID;
}
