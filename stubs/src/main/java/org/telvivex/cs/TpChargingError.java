/*
 * Registers each of the ten codes 0 to 9 in a shared table as its instance is built, so from_int
 * returns that same instance and throws BAD_PARAM for any other int.
 */
package org.telvivex.cs;

/*
 * Stand-in for TpChargingError of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL enum.
 */
public class TpChargingError implements org.omg.CORBA.portable.IDLEntity
{
	private final int value;
	private static final TpChargingError[] values = new TpChargingError[10];

	public static final int _P_CHS_ERR_UNDEFINED = 0;
	public static final TpChargingError P_CHS_ERR_UNDEFINED = new TpChargingError(_P_CHS_ERR_UNDEFINED);
	public static final int _P_CHS_ERR_NO_CREDIT = 1;
	public static final TpChargingError P_CHS_ERR_NO_CREDIT = new TpChargingError(_P_CHS_ERR_NO_CREDIT);
	public static final int _P_CHS_ERR_USER = 2;
	public static final TpChargingError P_CHS_ERR_USER = new TpChargingError(_P_CHS_ERR_USER);
	public static final int _P_CHS_ERR_PARAMETER = 3;
	public static final TpChargingError P_CHS_ERR_PARAMETER = new TpChargingError(_P_CHS_ERR_PARAMETER);
	public static final int _P_CHS_ERR_NO_DEBIT = 4;
	public static final TpChargingError P_CHS_ERR_NO_DEBIT = new TpChargingError(_P_CHS_ERR_NO_DEBIT);
	public static final int _P_CHS_ERR_CURRENCY = 5;
	public static final TpChargingError P_CHS_ERR_CURRENCY = new TpChargingError(_P_CHS_ERR_CURRENCY);
	public static final int _P_CHS_ERR_RESERVATION_LIMIT = 6;
	public static final TpChargingError P_CHS_ERR_RESERVATION_LIMIT = new TpChargingError(_P_CHS_ERR_RESERVATION_LIMIT);
	public static final int _P_CHS_ERR_NO_EXTEND = 7;
	public static final TpChargingError P_CHS_ERR_NO_EXTEND = new TpChargingError(_P_CHS_ERR_NO_EXTEND);
	public static final int _P_CHS_ERR_VOLUMES = 8;
	public static final TpChargingError P_CHS_ERR_VOLUMES = new TpChargingError(_P_CHS_ERR_VOLUMES);
	public static final int _P_CHS_ERR_ACCOUNT = 9;
	public static final TpChargingError P_CHS_ERR_ACCOUNT = new TpChargingError(_P_CHS_ERR_ACCOUNT);

	protected TpChargingError(int value)
	{
		this.value = value;
		values[value] = this;
	}

	public int value()
	{
		return value;
	}

	public static TpChargingError from_int(int value)
	{
		if (value >= 0 && value < values.length)
			return values[value];
		throw new org.omg.CORBA.BAD_PARAM();
	}
}
