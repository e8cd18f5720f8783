package org.telvivex.fw;

/*
 * Stand-in for TpDomainIDTypeHelper of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpDomainIDType.
 */
public abstract class TpDomainIDTypeHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/TpDomainIDType:1.0";
	}

	public static org.telvivex.fw.TpDomainIDType read(org.omg.CORBA.portable.InputStream in)
	{
		return org.telvivex.fw.TpDomainIDType.from_int(in.read_long());
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.TpDomainIDType value)
	{
		out.write_long(value.value());
	}
}
