package org.telvivex.fw;

/*
 * Stand-in for TpServicePropertyListHelper of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and
 * marshalling of the IDL sequence TpServicePropertyList.
 */
public abstract class TpServicePropertyListHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/TpServicePropertyList:1.0";
	}

	public static org.telvivex.fw.TpServiceProperty[] read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.fw.TpServiceProperty[] value = new org.telvivex.fw.TpServiceProperty[in.read_long()];
		for (int i = 0; i < value.length; i++)
			value[i] = org.telvivex.fw.TpServicePropertyHelper.read(in);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.TpServiceProperty[] value)
	{
		out.write_long(value.length);
		for (int i = 0; i < value.length; i++)
			org.telvivex.fw.TpServicePropertyHelper.write(out, value[i]);
	}
}
