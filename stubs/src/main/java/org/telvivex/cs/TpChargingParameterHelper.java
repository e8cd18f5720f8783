package org.telvivex.cs;

/*
 * Stand-in for TpChargingParameterHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpChargingParameter.
 */
public abstract class TpChargingParameterHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpChargingParameter:1.0";
	}

	public static org.telvivex.cs.TpChargingParameter read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.TpChargingParameter value = new org.telvivex.cs.TpChargingParameter();
		value.ParameterID = in.read_long();
		value.ParameterValue = org.telvivex.cs.TpChargingParameterValueHelper.read(in);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpChargingParameter value)
	{
		out.write_long(value.ParameterID);
		org.telvivex.cs.TpChargingParameterValueHelper.write(out, value.ParameterValue);
	}
}
