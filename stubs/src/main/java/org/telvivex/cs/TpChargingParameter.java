package org.telvivex.cs;

/*
 * Stand-in for TpChargingParameter of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL struct.
 */
public final class TpChargingParameter implements org.omg.CORBA.portable.IDLEntity
{
	public int ParameterID = 0;
	public org.telvivex.cs.TpChargingParameterValue ParameterValue = null;

	public TpChargingParameter()
	{
	}

	public TpChargingParameter(int ParameterID, org.telvivex.cs.TpChargingParameterValue ParameterValue)
	{
		this.ParameterID = ParameterID;
		this.ParameterValue = ParameterValue;
	}
}
