package org.telvivex.fw;

/*
 * Stand-in for TpDomainID of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL union.
 */
public final class TpDomainID implements org.omg.CORBA.portable.IDLEntity
{
	private java.lang.Object value;
	private org.telvivex.fw.TpDomainIDType discriminator;

	public TpDomainID()
	{
	}

	public org.telvivex.fw.TpDomainIDType discriminator()
	{
		return discriminator;
	}

	public String FwID()
	{
		if (discriminator != org.telvivex.fw.TpDomainIDType.P_FW)
			throw new org.omg.CORBA.BAD_OPERATION();
		return (String) value;
	}

	public void FwID(String value)
	{
		discriminator = org.telvivex.fw.TpDomainIDType.P_FW;
		this.value = value;
	}

	public String ServiceSupplierID()
	{
		if (discriminator != org.telvivex.fw.TpDomainIDType.P_SERVICE_SUPPLIER)
			throw new org.omg.CORBA.BAD_OPERATION();
		return (String) value;
	}

	public void ServiceSupplierID(String value)
	{
		discriminator = org.telvivex.fw.TpDomainIDType.P_SERVICE_SUPPLIER;
		this.value = value;
	}
}
