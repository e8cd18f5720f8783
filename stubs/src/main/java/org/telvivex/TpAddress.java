package org.telvivex;

/*
 * Stand-in for TpAddress of the Parlay API (IDL-generated there, not served), written from its callers
 * in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL struct.
 */
public final class TpAddress implements org.omg.CORBA.portable.IDLEntity
{
	public org.telvivex.TpAddressPlan Plan = null;
	public String AddrString = null;
	public String Name = null;

	public TpAddress()
	{
	}

	public TpAddress(org.telvivex.TpAddressPlan Plan, String AddrString, String Name)
	{
		this.Plan = Plan;
		this.AddrString = AddrString;
		this.Name = Name;
	}
}
