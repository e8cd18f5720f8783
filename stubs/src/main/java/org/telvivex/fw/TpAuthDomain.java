package org.telvivex.fw;

/*
 * Stand-in for TpAuthDomain of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL struct.
 */
public final class TpAuthDomain implements org.omg.CORBA.portable.IDLEntity
{
	public org.telvivex.fw.TpDomainID DomainID = null;
	public org.telvivex.IpInterface AuthInterface = null;

	public TpAuthDomain()
	{
	}

	public TpAuthDomain(org.telvivex.fw.TpDomainID DomainID, org.telvivex.IpInterface AuthInterface)
	{
		this.DomainID = DomainID;
		this.AuthInterface = AuthInterface;
	}
}
