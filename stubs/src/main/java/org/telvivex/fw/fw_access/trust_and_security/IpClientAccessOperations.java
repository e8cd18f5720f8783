package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for IpClientAccessOperations of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the operations of the IDL interface
 * IpClientAccess.
 */
public interface IpClientAccessOperations extends org.telvivex.IpInterfaceOperations
{
	void terminateAccess(String accessID, String signingAlgorithm, byte[] digitalSignature)
		throws org.telvivex.fw.P_INVALID_SIGNATURE, org.telvivex.fw.P_INVALID_SIGNING_ALGORITHM, org.telvivex.TpCommonExceptions;
}
