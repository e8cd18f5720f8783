package org.telvivex;

/*
 * Stand-in for TpAddressPlanHelper of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpAddressPlan. The values keep the order of cmg.protocols.parlay.FrameworkConstants.
 */
public abstract class TpAddressPlanHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/TpAddressPlan:1.0";
	}

	public static org.telvivex.TpAddressPlan read(org.omg.CORBA.portable.InputStream in)
	{
		return org.telvivex.TpAddressPlan.from_int(in.read_long());
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.TpAddressPlan value)
	{
		out.write_long(value.value());
	}
}
