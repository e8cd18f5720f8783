package org.telvivex.fw.fw_service.service_registration;

/*
 * Stand-in for IpFwServiceRegistration of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL interface.
 */
public interface IpFwServiceRegistration extends IpFwServiceRegistrationOperations, org.telvivex.IpInterface
{
}
