package org.telvivex;

/*
 * Stand-in for IpServiceHelper of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id, narrowing and marshalling
 * of IpService references.
 */
public abstract class IpServiceHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/IpService:1.0";
	}

	public static org.telvivex.IpService narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof org.telvivex.IpService)
			return (org.telvivex.IpService) obj;
		if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		return stub(obj);
	}

	public static org.telvivex.IpService read(org.omg.CORBA.portable.InputStream in)
	{
		org.omg.CORBA.Object obj = in.read_Object();
		return obj == null || obj instanceof org.telvivex.IpService ? (org.telvivex.IpService) obj : stub(obj);
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.IpService value)
	{
		out.write_Object(value);
	}

	private static org.telvivex.IpService stub(org.omg.CORBA.Object obj)
	{
		_IpServiceStub stub = new _IpServiceStub();
		stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
		return stub;
	}
}
