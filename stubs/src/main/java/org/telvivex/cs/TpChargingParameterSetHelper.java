package org.telvivex.cs;

/*
 * Stand-in for TpChargingParameterSetHelper of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and
 * marshalling of the IDL sequence TpChargingParameterSet.
 */
public abstract class TpChargingParameterSetHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpChargingParameterSet:1.0";
	}

	public static org.telvivex.cs.TpChargingParameter[] read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.TpChargingParameter[] value = new org.telvivex.cs.TpChargingParameter[in.read_long()];
		for (int i = 0; i < value.length; i++)
			value[i] = org.telvivex.cs.TpChargingParameterHelper.read(in);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpChargingParameter[] value)
	{
		out.write_long(value.length);
		for (int i = 0; i < value.length; i++)
			org.telvivex.cs.TpChargingParameterHelper.write(out, value[i]);
	}
}
