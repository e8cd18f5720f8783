package org.telvivex.cs;

/*
 * Stand-in for TpChargingParameterValueTypeHelper of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and
 * marshalling of TpChargingParameterValueType. Values: 0 int, 1 float, 2 string, 3 boolean, as
 * cmg.stdapp.parlay.cs.MapOperations reads them.
 */
public abstract class TpChargingParameterValueTypeHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpChargingParameterValueType:1.0";
	}

	public static org.telvivex.cs.TpChargingParameterValueType read(org.omg.CORBA.portable.InputStream in)
	{
		return org.telvivex.cs.TpChargingParameterValueType.from_int(in.read_long());
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpChargingParameterValueType value)
	{
		out.write_long(value.value());
	}
}
