package org.telvivex;

/*
 * Stand-in for TpAddressPlan of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL enum. The values keep the order of
 * cmg.protocols.parlay.FrameworkConstants.
 */
public class TpAddressPlan implements org.omg.CORBA.portable.IDLEntity
{
	private final int value;
	private static final TpAddressPlan[] values = new TpAddressPlan[13];

	public static final int _P_ADDRESS_PLAN_NOT_PRESENT = 0;
	public static final TpAddressPlan P_ADDRESS_PLAN_NOT_PRESENT = new TpAddressPlan(_P_ADDRESS_PLAN_NOT_PRESENT);
	public static final int _P_ADDRESS_PLAN_UNDEFINED = 1;
	public static final TpAddressPlan P_ADDRESS_PLAN_UNDEFINED = new TpAddressPlan(_P_ADDRESS_PLAN_UNDEFINED);
	public static final int _P_ADDRESS_PLAN_IP = 2;
	public static final TpAddressPlan P_ADDRESS_PLAN_IP = new TpAddressPlan(_P_ADDRESS_PLAN_IP);
	public static final int _P_ADDRESS_PLAN_MULTICAST = 3;
	public static final TpAddressPlan P_ADDRESS_PLAN_MULTICAST = new TpAddressPlan(_P_ADDRESS_PLAN_MULTICAST);
	public static final int _P_ADDRESS_PLAN_UNICAST = 4;
	public static final TpAddressPlan P_ADDRESS_PLAN_UNICAST = new TpAddressPlan(_P_ADDRESS_PLAN_UNICAST);
	public static final int _P_ADDRESS_PLAN_E164 = 5;
	public static final TpAddressPlan P_ADDRESS_PLAN_E164 = new TpAddressPlan(_P_ADDRESS_PLAN_E164);
	public static final int _P_ADDRESS_PLAN_AESA = 6;
	public static final TpAddressPlan P_ADDRESS_PLAN_AESA = new TpAddressPlan(_P_ADDRESS_PLAN_AESA);
	public static final int _P_ADDRESS_PLAN_URL = 7;
	public static final TpAddressPlan P_ADDRESS_PLAN_URL = new TpAddressPlan(_P_ADDRESS_PLAN_URL);
	public static final int _P_ADDRESS_PLAN_NSAP = 8;
	public static final TpAddressPlan P_ADDRESS_PLAN_NSAP = new TpAddressPlan(_P_ADDRESS_PLAN_NSAP);
	public static final int _P_ADDRESS_PLAN_SMTP = 9;
	public static final TpAddressPlan P_ADDRESS_PLAN_SMTP = new TpAddressPlan(_P_ADDRESS_PLAN_SMTP);
	public static final int _P_ADDRESS_PLAN_MSMAIL = 10;
	public static final TpAddressPlan P_ADDRESS_PLAN_MSMAIL = new TpAddressPlan(_P_ADDRESS_PLAN_MSMAIL);
	public static final int _P_ADDRESS_PLAN_X400 = 11;
	public static final TpAddressPlan P_ADDRESS_PLAN_X400 = new TpAddressPlan(_P_ADDRESS_PLAN_X400);
	public static final int _P_ADDRESS_PLAN_ANY = 12;
	public static final TpAddressPlan P_ADDRESS_PLAN_ANY = new TpAddressPlan(_P_ADDRESS_PLAN_ANY);

	protected TpAddressPlan(int value)
	{
		this.value = value;
		values[value] = this;
	}

	public int value()
	{
		return value;
	}

	public static TpAddressPlan from_int(int value)
	{
		if (value >= 0 && value < values.length)
			return values[value];
		throw new org.omg.CORBA.BAD_PARAM();
	}
}
