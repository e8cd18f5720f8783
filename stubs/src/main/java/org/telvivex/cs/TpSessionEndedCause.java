package org.telvivex.cs;

/*
 * Stand-in for TpSessionEndedCause of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL enum.
 */
public class TpSessionEndedCause implements org.omg.CORBA.portable.IDLEntity
{
	private final int value;
	private static final TpSessionEndedCause[] values = new TpSessionEndedCause[2];

	public static final int _P_CHS_CAUSE_UNDEFINED = 0;
	public static final TpSessionEndedCause P_CHS_CAUSE_UNDEFINED = new TpSessionEndedCause(_P_CHS_CAUSE_UNDEFINED);
	public static final int _P_CHS_CAUSE_TIMER_EXPIRED = 1;
	public static final TpSessionEndedCause P_CHS_CAUSE_TIMER_EXPIRED = new TpSessionEndedCause(_P_CHS_CAUSE_TIMER_EXPIRED);

	protected TpSessionEndedCause(int value)
	{
		this.value = value;
		values[value] = this;
	}

	public int value()
	{
		return value;
	}

	public static TpSessionEndedCause from_int(int value)
	{
		if (value >= 0 && value < values.length)
			return values[value];
		throw new org.omg.CORBA.BAD_PARAM();
	}
}
