package org.telvivex.cs;

/*
 * Stand-in for IpAppChargingSessionOperations of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the operations of the IDL
 * interface IpAppChargingSession. _ior_value() is the VisiBroker member that IpChargingSessionImpl
 * reads the client's host from.
 */
public interface IpAppChargingSessionOperations extends org.telvivex.IpInterfaceOperations
{
	void reserveAmountRes(int sessionID, int requestNumber, org.telvivex.cs.TpChargingPrice reservedAmount, int sessionTimeLeft, int requestNumberNextRequest);

	void reserveAmountErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest);

	void reserveUnitRes(int sessionID, int requestNumber, org.telvivex.cs.TpVolume[] reservedVolumes, int sessionTimeLeft, int requestNumberNextRequest);

	void reserveUnitErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest);

	void debitAmountRes(int sessionID, int requestNumber, org.telvivex.cs.TpChargingPrice debitedAmount, org.telvivex.cs.TpChargingPrice reservedAmountLeft, int requestNumberNextRequest);

	void debitAmountErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest);

	void debitUnitRes(int sessionID, int requestNumber, org.telvivex.cs.TpVolume[] debitedVolumes, org.telvivex.cs.TpVolume[] reservedVolumesLeft, int requestNumberNextRequest);

	void debitUnitErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest);

	void directDebitAmountRes(int sessionID, int requestNumber, org.telvivex.cs.TpChargingPrice debitedAmount, int requestNumberNextRequest);

	void directDebitAmountErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest);

	void directDebitUnitRes(int sessionID, int requestNumber, org.telvivex.cs.TpVolume[] debitedVolumes, int requestNumberNextRequest);

	void directDebitUnitErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest);

	void creditAmountRes(int sessionID, int requestNumber, org.telvivex.cs.TpChargingPrice creditedAmount, org.telvivex.cs.TpChargingPrice reservedAmountLeft, int requestNumberNextRequest);

	void creditAmountErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest);

	void creditUnitRes(int sessionID, int requestNumber, org.telvivex.cs.TpVolume[] creditedVolumes, org.telvivex.cs.TpVolume[] reservedVolumesLeft, int requestNumberNextRequest);

	void creditUnitErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest);

	void directCreditAmountRes(int sessionID, int requestNumber, org.telvivex.cs.TpChargingPrice creditedAmount, int requestNumberNextRequest);

	void directCreditAmountErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest);

	void directCreditUnitRes(int sessionID, int requestNumber, org.telvivex.cs.TpVolume[] creditedVolumes, int requestNumberNextRequest);

	void directCreditUnitErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest);

	void rateRes(int sessionID, org.telvivex.cs.TpPriceVolume[] rates, int validityTimeLeft);

	void rateErr(int sessionID, org.telvivex.cs.TpChargingError error);

	void extendLifeTimeRes(int sessionID, int sessionTimeLeft);

	void extendLifeTimeErr(int sessionID, org.telvivex.cs.TpChargingError error);

	void sessionEnded(int sessionID, org.telvivex.cs.TpSessionEndedCause reason);
}
