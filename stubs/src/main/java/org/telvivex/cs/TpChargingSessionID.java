package org.telvivex.cs;

/*
 * Stand-in for TpChargingSessionID of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL struct.
 */
public final class TpChargingSessionID implements org.omg.CORBA.portable.IDLEntity
{
	public org.telvivex.cs.IpChargingSession ChargingSessionReference = null;
	public int ChargingSessionID = 0;
	public int RequestNumberFirstRequest = 0;

	public TpChargingSessionID()
	{
	}

	public TpChargingSessionID(org.telvivex.cs.IpChargingSession ChargingSessionReference, int ChargingSessionID, int RequestNumberFirstRequest)
	{
		this.ChargingSessionReference = ChargingSessionReference;
		this.ChargingSessionID = ChargingSessionID;
		this.RequestNumberFirstRequest = RequestNumberFirstRequest;
	}
}
