package org.telvivex.cs;

/*
 * Stand-in for TpApplicationDescriptionHelper of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and
 * marshalling of TpApplicationDescription.
 */
public abstract class TpApplicationDescriptionHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpApplicationDescription:1.0";
	}

	public static org.telvivex.cs.TpApplicationDescription read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.TpApplicationDescription value = new org.telvivex.cs.TpApplicationDescription();
		value.Text = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpApplicationDescription value)
	{
		out.write_string(value.Text);
	}
}
