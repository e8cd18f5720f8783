package org.telvivex.cs;

/*
 * Stand-in for IpAppChargingSession of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL interface. _ior_value() is the
 * VisiBroker member that IpChargingSessionImpl reads the client's host from.
 */
public interface IpAppChargingSession extends IpAppChargingSessionOperations, org.telvivex.IpInterface
{
	/** The reference's IOR, as VisiBroker objects give it (see com.inprise.vbroker.IOP.IORValue). */
	com.inprise.vbroker.IOP.IORValue _ior_value();
}
