package org.telvivex.fw;

/*
 * Stand-in for TpAuthDomainHelper of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpAuthDomain.
 */
public abstract class TpAuthDomainHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/TpAuthDomain:1.0";
	}

	public static org.telvivex.fw.TpAuthDomain read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.fw.TpAuthDomain value = new org.telvivex.fw.TpAuthDomain();
		value.DomainID = org.telvivex.fw.TpDomainIDHelper.read(in);
		value.AuthInterface = org.telvivex.IpInterfaceHelper.read(in);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.TpAuthDomain value)
	{
		org.telvivex.fw.TpDomainIDHelper.write(out, value.DomainID);
		org.telvivex.IpInterfaceHelper.write(out, value.AuthInterface);
	}
}
