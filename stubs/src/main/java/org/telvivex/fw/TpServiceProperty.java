package org.telvivex.fw;

/*
 * Stand-in for TpServiceProperty of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL struct.
 */
public final class TpServiceProperty implements org.omg.CORBA.portable.IDLEntity
{
	public String ServicePropertyName = null;
	public String[] ServicePropertyValueList = null;

	public TpServiceProperty()
	{
	}

	public TpServiceProperty(String ServicePropertyName, String[] ServicePropertyValueList)
	{
		this.ServicePropertyName = ServicePropertyName;
		this.ServicePropertyValueList = ServicePropertyValueList;
	}
}
