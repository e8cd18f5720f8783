package org.telvivex.cs;

/*
 * Stand-in for P_INVALID_VOLUMEHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * P_INVALID_VOLUME.
 */
public abstract class P_INVALID_VOLUMEHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/P_INVALID_VOLUME:1.0";
	}

	public static org.telvivex.cs.P_INVALID_VOLUME read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.P_INVALID_VOLUME value = new org.telvivex.cs.P_INVALID_VOLUME();
		in.read_string();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.P_INVALID_VOLUME value)
	{
		out.write_string(id());
		out.write_string(value.ExtraInformation);
	}
}
