package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for IpClientAccess of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL interface.
 */
public interface IpClientAccess extends IpClientAccessOperations, org.telvivex.IpInterface
{
}
