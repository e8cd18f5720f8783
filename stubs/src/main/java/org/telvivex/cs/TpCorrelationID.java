package org.telvivex.cs;

/*
 * Stand-in for TpCorrelationID of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL struct.
 */
public final class TpCorrelationID implements org.omg.CORBA.portable.IDLEntity
{
	public int CorrelationID = 0;

	public TpCorrelationID()
	{
	}

	public TpCorrelationID(int CorrelationID)
	{
		this.CorrelationID = CorrelationID;
	}
}
