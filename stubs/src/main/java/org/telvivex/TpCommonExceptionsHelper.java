package org.telvivex;

/*
 * Stand-in for TpCommonExceptionsHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpCommonExceptions.
 */
public abstract class TpCommonExceptionsHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/TpCommonExceptions:1.0";
	}

	public static org.telvivex.TpCommonExceptions read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.TpCommonExceptions value = new org.telvivex.TpCommonExceptions();
		in.read_string();
		value.ExceptionType = in.read_long();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.TpCommonExceptions value)
	{
		out.write_string(id());
		out.write_long(value.ExceptionType);
		out.write_string(value.ExtraInformation);
	}
}
