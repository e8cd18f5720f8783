package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for IpAccess of the Parlay API (IDL-generated there, not served), written from its callers
 * in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL interface.
 */
public interface IpAccess extends IpAccessOperations, org.telvivex.IpInterface
{
}
