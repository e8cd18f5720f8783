package org.telvivex.cs;

/*
 * Stand-in for TpChargingErrorHelper of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpChargingError.
 */
public abstract class TpChargingErrorHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpChargingError:1.0";
	}

	public static org.telvivex.cs.TpChargingError read(org.omg.CORBA.portable.InputStream in)
	{
		return org.telvivex.cs.TpChargingError.from_int(in.read_long());
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpChargingError value)
	{
		out.write_long(value.value());
	}
}
