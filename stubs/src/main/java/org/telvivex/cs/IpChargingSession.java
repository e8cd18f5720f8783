package org.telvivex.cs;

/*
 * Stand-in for IpChargingSession of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL interface.
 */
public interface IpChargingSession extends IpChargingSessionOperations, org.telvivex.IpService
{
}
