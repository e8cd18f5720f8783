package org.telvivex.fw;

/*
 * Stand-in for TpDomainIDType of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL enum.
 */
public class TpDomainIDType implements org.omg.CORBA.portable.IDLEntity
{
	private final int value;
	private static final TpDomainIDType[] values = new TpDomainIDType[2];

	public static final int _P_FW = 0;
	public static final TpDomainIDType P_FW = new TpDomainIDType(_P_FW);
	public static final int _P_SERVICE_SUPPLIER = 1;
	public static final TpDomainIDType P_SERVICE_SUPPLIER = new TpDomainIDType(_P_SERVICE_SUPPLIER);

	protected TpDomainIDType(int value)
	{
		this.value = value;
		values[value] = this;
	}

	public int value()
	{
		return value;
	}

	public static TpDomainIDType from_int(int value)
	{
		if (value >= 0 && value < values.length)
			return values[value];
		throw new org.omg.CORBA.BAD_PARAM();
	}
}
