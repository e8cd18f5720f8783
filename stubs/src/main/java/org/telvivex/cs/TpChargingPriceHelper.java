package org.telvivex.cs;

/*
 * Stand-in for TpChargingPriceHelper of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpChargingPrice.
 */
public abstract class TpChargingPriceHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpChargingPrice:1.0";
	}

	public static org.telvivex.cs.TpChargingPrice read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.TpChargingPrice value = new org.telvivex.cs.TpChargingPrice();
		value.Currency = in.read_string();
		value.Amount = org.telvivex.cs.TpAmountHelper.read(in);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpChargingPrice value)
	{
		out.write_string(value.Currency);
		org.telvivex.cs.TpAmountHelper.write(out, value.Amount);
	}
}
