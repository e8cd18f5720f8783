package org.telvivex.cs;

/*
 * Stand-in for TpMerchantAccountIDHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpMerchantAccountID.
 */
public abstract class TpMerchantAccountIDHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpMerchantAccountID:1.0";
	}

	public static org.telvivex.cs.TpMerchantAccountID read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.TpMerchantAccountID value = new org.telvivex.cs.TpMerchantAccountID();
		value.MerchantID = in.read_string();
		value.AccountID = in.read_long();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpMerchantAccountID value)
	{
		out.write_string(value.MerchantID);
		out.write_long(value.AccountID);
	}
}
