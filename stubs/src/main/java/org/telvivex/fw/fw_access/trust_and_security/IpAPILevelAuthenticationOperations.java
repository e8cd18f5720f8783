package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for IpAPILevelAuthenticationOperations of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the operations of the IDL
 * interface IpAPILevelAuthentication.
 */
public interface IpAPILevelAuthenticationOperations extends org.telvivex.IpInterfaceOperations
{
	String selectEncryptionMethod(String encryptionCaps)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_INVALID_AUTH_TYPE;

	org.telvivex.IpInterface requestAccess(String accessType, org.telvivex.IpInterface clientAccessInterface)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_INTERFACE_TYPE;
}
