package org.telvivex.cs;

/*
 * Stand-in for TpCorrelationIDHelper of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpCorrelationID.
 */
public abstract class TpCorrelationIDHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpCorrelationID:1.0";
	}

	public static org.telvivex.cs.TpCorrelationID read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.TpCorrelationID value = new org.telvivex.cs.TpCorrelationID();
		value.CorrelationID = in.read_long();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpCorrelationID value)
	{
		out.write_long(value.CorrelationID);
	}
}
