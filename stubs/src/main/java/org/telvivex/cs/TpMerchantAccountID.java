package org.telvivex.cs;

/*
 * Stand-in for TpMerchantAccountID of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL struct.
 */
public final class TpMerchantAccountID implements org.omg.CORBA.portable.IDLEntity
{
	public String MerchantID = null;
	public int AccountID = 0;

	public TpMerchantAccountID()
	{
	}

	public TpMerchantAccountID(String MerchantID, int AccountID)
	{
		this.MerchantID = MerchantID;
		this.AccountID = AccountID;
	}
}
