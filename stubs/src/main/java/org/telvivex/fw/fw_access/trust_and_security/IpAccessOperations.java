package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for IpAccessOperations of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the operations of the IDL interface
 * IpAccess.
 */
public interface IpAccessOperations extends org.telvivex.IpInterfaceOperations
{
	org.telvivex.IpInterface obtainInterface(String interfaceName)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_INTERFACE_TYPE;

	String[] listInterfaces()
		throws org.telvivex.TpCommonExceptions;
}
