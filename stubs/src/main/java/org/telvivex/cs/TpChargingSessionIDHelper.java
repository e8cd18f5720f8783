package org.telvivex.cs;

/*
 * Stand-in for TpChargingSessionIDHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpChargingSessionID.
 */
public abstract class TpChargingSessionIDHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpChargingSessionID:1.0";
	}

	public static org.telvivex.cs.TpChargingSessionID read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.TpChargingSessionID value = new org.telvivex.cs.TpChargingSessionID();
		value.ChargingSessionReference = org.telvivex.cs.IpChargingSessionHelper.read(in);
		value.ChargingSessionID = in.read_long();
		value.RequestNumberFirstRequest = in.read_long();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpChargingSessionID value)
	{
		org.telvivex.cs.IpChargingSessionHelper.write(out, value.ChargingSessionReference);
		out.write_long(value.ChargingSessionID);
		out.write_long(value.RequestNumberFirstRequest);
	}
}
