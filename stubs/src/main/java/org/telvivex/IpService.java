package org.telvivex;

/*
 * Stand-in for IpService of the Parlay API (IDL-generated there, not served), written from its callers
 * in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL interface.
 */
public interface IpService extends IpServiceOperations, org.telvivex.IpInterface
{
}
