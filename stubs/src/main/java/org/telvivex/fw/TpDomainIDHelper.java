package org.telvivex.fw;

/*
 * Stand-in for TpDomainIDHelper of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpDomainID.
 */
public abstract class TpDomainIDHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/TpDomainID:1.0";
	}

	public static org.telvivex.fw.TpDomainID read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.fw.TpDomainID value = new org.telvivex.fw.TpDomainID();
		switch (org.telvivex.fw.TpDomainIDTypeHelper.read(in).value())
		{
		case org.telvivex.fw.TpDomainIDType._P_FW:
			value.FwID(in.read_string());
			break;
		case org.telvivex.fw.TpDomainIDType._P_SERVICE_SUPPLIER:
			value.ServiceSupplierID(in.read_string());
			break;
		default:
			throw new org.omg.CORBA.BAD_OPERATION();
		}
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.TpDomainID value)
	{
		org.telvivex.fw.TpDomainIDTypeHelper.write(out, value.discriminator());
		switch (value.discriminator().value())
		{
		case org.telvivex.fw.TpDomainIDType._P_FW:
			out.write_string(value.FwID());
			break;
		case org.telvivex.fw.TpDomainIDType._P_SERVICE_SUPPLIER:
			out.write_string(value.ServiceSupplierID());
			break;
		default:
			throw new org.omg.CORBA.BAD_OPERATION();
		}
	}
}
