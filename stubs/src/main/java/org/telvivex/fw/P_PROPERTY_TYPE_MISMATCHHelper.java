package org.telvivex.fw;

/*
 * Stand-in for P_PROPERTY_TYPE_MISMATCHHelper of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and
 * marshalling of P_PROPERTY_TYPE_MISMATCH.
 */
public abstract class P_PROPERTY_TYPE_MISMATCHHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/P_PROPERTY_TYPE_MISMATCH:1.0";
	}

	public static org.telvivex.fw.P_PROPERTY_TYPE_MISMATCH read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.fw.P_PROPERTY_TYPE_MISMATCH value = new org.telvivex.fw.P_PROPERTY_TYPE_MISMATCH();
		in.read_string();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.P_PROPERTY_TYPE_MISMATCH value)
	{
		out.write_string(id());
		out.write_string(value.ExtraInformation);
	}
}
