package org.telvivex;

/*
 * Stand-in for IpInterface of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL interface.
 */
public interface IpInterface extends IpInterfaceOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
