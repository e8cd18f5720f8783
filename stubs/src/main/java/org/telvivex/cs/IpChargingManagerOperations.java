package org.telvivex.cs;

/*
 * Stand-in for IpChargingManagerOperations of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the operations of the IDL
 * interface IpChargingManager.
 */
public interface IpChargingManagerOperations extends org.telvivex.IpServiceOperations
{
	org.telvivex.cs.TpChargingSessionID createChargingSession(org.telvivex.cs.IpAppChargingSession appChargingSession, String sessionDescription, org.telvivex.cs.TpMerchantAccountID merchantAccount, org.telvivex.TpAddress user, org.telvivex.cs.TpCorrelationID correlationID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.cs.P_INVALID_USER, org.telvivex.cs.P_INVALID_ACCOUNT;

	org.telvivex.cs.TpChargingSessionID createSplitChargingSession(org.telvivex.cs.IpAppChargingSession appChargingSession, String sessionDescription, org.telvivex.cs.TpMerchantAccountID merchantAccount, org.telvivex.TpAddress[] users, org.telvivex.cs.TpCorrelationID correlationID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.cs.P_INVALID_USER, org.telvivex.cs.P_INVALID_ACCOUNT;
}
