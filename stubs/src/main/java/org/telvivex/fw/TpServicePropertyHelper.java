package org.telvivex.fw;

/*
 * Stand-in for TpServicePropertyHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpServiceProperty.
 */
public abstract class TpServicePropertyHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/TpServiceProperty:1.0";
	}

	public static org.telvivex.fw.TpServiceProperty read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.fw.TpServiceProperty value = new org.telvivex.fw.TpServiceProperty();
		value.ServicePropertyName = in.read_string();
		value.ServicePropertyValueList = org.telvivex.TpStringListHelper.read(in);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.TpServiceProperty value)
	{
		out.write_string(value.ServicePropertyName);
		org.telvivex.TpStringListHelper.write(out, value.ServicePropertyValueList);
	}
}
