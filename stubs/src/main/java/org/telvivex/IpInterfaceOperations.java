package org.telvivex;

/*
 * Stand-in for IpInterfaceOperations of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the operations of the IDL interface
 * IpInterface.
 */
public interface IpInterfaceOperations
{
}
