package org.telvivex.fw.fw_service.service_registration;

/*
 * Stand-in for IpFwServiceRegistrationOperations of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the operations of the IDL
 * interface IpFwServiceRegistration.
 */
public interface IpFwServiceRegistrationOperations extends org.telvivex.IpInterfaceOperations
{
	String registerService(String serviceTypeName, org.telvivex.fw.TpServiceProperty[] servicePropertyList)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_PROPERTY_TYPE_MISMATCH, org.telvivex.fw.P_DUPLICATE_PROPERTY_NAME, org.telvivex.fw.P_ILLEGAL_SERVICE_TYPE, org.telvivex.fw.P_UNKNOWN_SERVICE_TYPE, org.telvivex.fw.P_MISSING_MANDATORY_PROPERTY;

	void announceServiceAvailability(String serviceID, org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager serviceInstanceLifecycleManagerRef)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_ILLEGAL_SERVICE_ID, org.telvivex.fw.P_UNKNOWN_SERVICE_ID, org.telvivex.P_INVALID_INTERFACE_TYPE;

	void unannounceService(String serviceID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_ILLEGAL_SERVICE_ID, org.telvivex.fw.P_UNKNOWN_SERVICE_ID;

	void unregisterService(String serviceID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_ILLEGAL_SERVICE_ID, org.telvivex.fw.P_UNKNOWN_SERVICE_ID;
}
