package org.telvivex.cs;

/*
 * Stand-in for TpApplicationDescription of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL struct.
 */
public final class TpApplicationDescription implements org.omg.CORBA.portable.IDLEntity
{
	public String Text = null;

	public TpApplicationDescription()
	{
	}

	public TpApplicationDescription(String Text)
	{
		this.Text = Text;
	}
}
