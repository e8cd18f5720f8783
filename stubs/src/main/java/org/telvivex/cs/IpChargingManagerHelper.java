package org.telvivex.cs;

/*
 * Stand-in for IpChargingManagerHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id, narrowing and
 * marshalling of IpChargingManager references.
 */
public abstract class IpChargingManagerHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/IpChargingManager:1.0";
	}

	public static org.telvivex.cs.IpChargingManager narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof org.telvivex.cs.IpChargingManager)
			return (org.telvivex.cs.IpChargingManager) obj;
		if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		return stub(obj);
	}

	public static org.telvivex.cs.IpChargingManager read(org.omg.CORBA.portable.InputStream in)
	{
		org.omg.CORBA.Object obj = in.read_Object();
		return obj == null || obj instanceof org.telvivex.cs.IpChargingManager ? (org.telvivex.cs.IpChargingManager) obj : stub(obj);
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.IpChargingManager value)
	{
		out.write_Object(value);
	}

	private static org.telvivex.cs.IpChargingManager stub(org.omg.CORBA.Object obj)
	{
		_IpChargingManagerStub stub = new _IpChargingManagerStub();
		stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
		return stub;
	}
}
