package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for IpInitialOperations of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the operations of the IDL interface
 * IpInitial.
 */
public interface IpInitialOperations extends org.telvivex.IpInterfaceOperations
{
	org.telvivex.fw.TpAuthDomain initiateAuthentication(org.telvivex.fw.TpAuthDomain clientDomain, String authType)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_INVALID_DOMAIN_ID, org.telvivex.fw.P_INVALID_AUTH_TYPE;
}
