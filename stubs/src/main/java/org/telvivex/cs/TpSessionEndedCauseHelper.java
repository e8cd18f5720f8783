package org.telvivex.cs;

/*
 * Stand-in for TpSessionEndedCauseHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpSessionEndedCause.
 */
public abstract class TpSessionEndedCauseHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpSessionEndedCause:1.0";
	}

	public static org.telvivex.cs.TpSessionEndedCause read(org.omg.CORBA.portable.InputStream in)
	{
		return org.telvivex.cs.TpSessionEndedCause.from_int(in.read_long());
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpSessionEndedCause value)
	{
		out.write_long(value.value());
	}
}
