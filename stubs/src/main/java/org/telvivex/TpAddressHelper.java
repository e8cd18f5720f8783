package org.telvivex;

/*
 * Stand-in for TpAddressHelper of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpAddress.
 */
public abstract class TpAddressHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/TpAddress:1.0";
	}

	public static org.telvivex.TpAddress read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.TpAddress value = new org.telvivex.TpAddress();
		value.Plan = org.telvivex.TpAddressPlanHelper.read(in);
		value.AddrString = in.read_string();
		value.Name = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.TpAddress value)
	{
		org.telvivex.TpAddressPlanHelper.write(out, value.Plan);
		out.write_string(value.AddrString);
		out.write_string(value.Name);
	}
}
