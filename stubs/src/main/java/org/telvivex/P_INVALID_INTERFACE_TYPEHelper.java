package org.telvivex;

/*
 * Stand-in for P_INVALID_INTERFACE_TYPEHelper of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and
 * marshalling of P_INVALID_INTERFACE_TYPE.
 */
public abstract class P_INVALID_INTERFACE_TYPEHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/P_INVALID_INTERFACE_TYPE:1.0";
	}

	public static org.telvivex.P_INVALID_INTERFACE_TYPE read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.P_INVALID_INTERFACE_TYPE value = new org.telvivex.P_INVALID_INTERFACE_TYPE();
		in.read_string();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.P_INVALID_INTERFACE_TYPE value)
	{
		out.write_string(id());
		out.write_string(value.ExtraInformation);
	}
}
