package org.telvivex.cs;

/*
 * Stand-in for TpChargingParameterValueType of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL enum. Values: 0 int,
 * 1 float, 2 string, 3 boolean, as cmg.stdapp.parlay.cs.MapOperations reads them.
 */
public class TpChargingParameterValueType implements org.omg.CORBA.portable.IDLEntity
{
	private final int value;
	private static final TpChargingParameterValueType[] values = new TpChargingParameterValueType[4];

	public static final int _P_CHS_PARAMETER_INT32 = 0;
	public static final TpChargingParameterValueType P_CHS_PARAMETER_INT32 = new TpChargingParameterValueType(_P_CHS_PARAMETER_INT32);
	public static final int _P_CHS_PARAMETER_FLOAT = 1;
	public static final TpChargingParameterValueType P_CHS_PARAMETER_FLOAT = new TpChargingParameterValueType(_P_CHS_PARAMETER_FLOAT);
	public static final int _P_CHS_PARAMETER_STRING = 2;
	public static final TpChargingParameterValueType P_CHS_PARAMETER_STRING = new TpChargingParameterValueType(_P_CHS_PARAMETER_STRING);
	public static final int _P_CHS_PARAMETER_BOOLEAN = 3;
	public static final TpChargingParameterValueType P_CHS_PARAMETER_BOOLEAN = new TpChargingParameterValueType(_P_CHS_PARAMETER_BOOLEAN);

	protected TpChargingParameterValueType(int value)
	{
		this.value = value;
		values[value] = this;
	}

	public int value()
	{
		return value;
	}

	public static TpChargingParameterValueType from_int(int value)
	{
		if (value >= 0 && value < values.length)
			return values[value];
		throw new org.omg.CORBA.BAD_PARAM();
	}
}
