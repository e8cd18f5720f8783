package org.telvivex.fw.fw_service.service_lifecycle;

/*
 * Stand-in for IpServiceInstanceLifecycleManager of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL interface.
 */
public interface IpServiceInstanceLifecycleManager extends IpServiceInstanceLifecycleManagerOperations, org.telvivex.IpInterface
{
}
