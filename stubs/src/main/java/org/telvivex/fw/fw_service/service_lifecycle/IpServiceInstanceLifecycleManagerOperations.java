package org.telvivex.fw.fw_service.service_lifecycle;

/*
 * Stand-in for IpServiceInstanceLifecycleManagerOperations of the Parlay API (IDL-generated there, not
 * served), written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the operations of
 * the IDL interface IpServiceInstanceLifecycleManager.
 */
public interface IpServiceInstanceLifecycleManagerOperations extends org.telvivex.IpInterfaceOperations
{
	org.telvivex.IpService createServiceManager(String application, org.telvivex.fw.TpServiceProperty[] servicePropertyList, String serviceInstanceID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_INVALID_PROPERTY;

	void destroyServiceManager(String serviceInstanceID)
		throws org.telvivex.TpCommonExceptions;
}
