/*
 * Declares the charging-session operations, each keyed by an int session id: the amount and unit
 * credit, debit, direct and reserve requests plus release also take a request number, while the
 * lifetime, amount-left, unit-left and rate calls do not, and nothing here gives them a body.
 */
package org.telvivex.cs;

/*
 * Stand-in for IpChargingSessionOperations of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the operations of the IDL
 * interface IpChargingSession.
 */
public interface IpChargingSessionOperations extends org.telvivex.IpServiceOperations
{
	void creditAmountReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingPrice amount, boolean closeReservation, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.P_INVALID_AMOUNT, org.telvivex.P_INVALID_CURRENCY, org.telvivex.cs.P_INVALID_REQUEST_NUMBER;

	void creditUnitReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpVolume[] volumes, boolean closeReservation, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.cs.P_INVALID_VOLUME, org.telvivex.cs.P_INVALID_REQUEST_NUMBER;

	void debitAmountReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingPrice amount, boolean closeReservation, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.P_INVALID_AMOUNT, org.telvivex.P_INVALID_CURRENCY, org.telvivex.cs.P_INVALID_REQUEST_NUMBER;

	void debitUnitReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpVolume[] volumes, boolean closeReservation, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.cs.P_INVALID_VOLUME, org.telvivex.cs.P_INVALID_REQUEST_NUMBER;

	void directCreditAmountReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingParameter[] chargingParameters, org.telvivex.cs.TpChargingPrice amount, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.P_INVALID_AMOUNT, org.telvivex.P_INVALID_CURRENCY, org.telvivex.cs.P_INVALID_REQUEST_NUMBER;

	void directCreditUnitReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingParameter[] chargingParameters, org.telvivex.cs.TpVolume[] volumes, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.cs.P_INVALID_VOLUME, org.telvivex.cs.P_INVALID_REQUEST_NUMBER;

	void directDebitAmountReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingParameter[] chargingParameters, org.telvivex.cs.TpChargingPrice amount, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.P_INVALID_AMOUNT, org.telvivex.P_INVALID_CURRENCY, org.telvivex.cs.P_INVALID_REQUEST_NUMBER;

	void directDebitUnitReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingParameter[] chargingParameters, org.telvivex.cs.TpVolume[] volumes, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.cs.P_INVALID_VOLUME, org.telvivex.cs.P_INVALID_REQUEST_NUMBER;

	void extendLifeTimeReq(int sessionID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID;

	org.telvivex.cs.TpChargingPrice getAmountLeft(int sessionID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID;

	int getLifeTimeLeft(int sessionID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID;

	org.telvivex.cs.TpVolume[] getUnitLeft(int sessionID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID;

	void rateReq(int sessionID, org.telvivex.cs.TpChargingParameter[] chargingParameters)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID;

	void release(int sessionID, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.cs.P_INVALID_REQUEST_NUMBER;

	void reserveAmountReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingParameter[] chargingParameters, org.telvivex.cs.TpChargingPrice preferredAmount, org.telvivex.cs.TpChargingPrice minimumAmount, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.P_INVALID_AMOUNT, org.telvivex.P_INVALID_CURRENCY, org.telvivex.cs.P_INVALID_REQUEST_NUMBER;

	void reserveUnitReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingParameter[] chargingParameters, org.telvivex.cs.TpVolume[] volumes, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.cs.P_INVALID_VOLUME, org.telvivex.cs.P_INVALID_REQUEST_NUMBER;
}
