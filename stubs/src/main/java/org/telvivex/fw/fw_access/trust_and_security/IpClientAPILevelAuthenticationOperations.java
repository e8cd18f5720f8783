package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for IpClientAPILevelAuthenticationOperations of the Parlay API (IDL-generated there, not
 * served), written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the operations of
 * the IDL interface IpClientAPILevelAuthentication.
 */
public interface IpClientAPILevelAuthenticationOperations extends org.telvivex.IpInterfaceOperations
{
	byte[] authenticate(byte[] challenge);

	byte[] challenge(byte[] challenge);

	void abortAuthentication();

	void authenticationSucceeded();
}
