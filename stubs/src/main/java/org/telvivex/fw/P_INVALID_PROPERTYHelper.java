package org.telvivex.fw;

/*
 * Stand-in for P_INVALID_PROPERTYHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * P_INVALID_PROPERTY.
 */
public abstract class P_INVALID_PROPERTYHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/P_INVALID_PROPERTY:1.0";
	}

	public static org.telvivex.fw.P_INVALID_PROPERTY read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.fw.P_INVALID_PROPERTY value = new org.telvivex.fw.P_INVALID_PROPERTY();
		in.read_string();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.P_INVALID_PROPERTY value)
	{
		out.write_string(id());
		out.write_string(value.ExtraInformation);
	}
}
