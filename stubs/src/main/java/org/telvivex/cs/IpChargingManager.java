package org.telvivex.cs;

/*
 * Stand-in for IpChargingManager of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL interface.
 */
public interface IpChargingManager extends IpChargingManagerOperations, org.telvivex.IpService
{
}
