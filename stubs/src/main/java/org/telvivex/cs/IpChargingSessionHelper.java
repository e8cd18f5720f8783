package org.telvivex.cs;

/*
 * Stand-in for IpChargingSessionHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id, narrowing and
 * marshalling of IpChargingSession references.
 */
public abstract class IpChargingSessionHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/IpChargingSession:1.0";
	}

	public static org.telvivex.cs.IpChargingSession narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof org.telvivex.cs.IpChargingSession)
			return (org.telvivex.cs.IpChargingSession) obj;
		if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		return stub(obj);
	}

	public static org.telvivex.cs.IpChargingSession read(org.omg.CORBA.portable.InputStream in)
	{
		org.omg.CORBA.Object obj = in.read_Object();
		return obj == null || obj instanceof org.telvivex.cs.IpChargingSession ? (org.telvivex.cs.IpChargingSession) obj : stub(obj);
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.IpChargingSession value)
	{
		out.write_Object(value);
	}

	private static org.telvivex.cs.IpChargingSession stub(org.omg.CORBA.Object obj)
	{
		_IpChargingSessionStub stub = new _IpChargingSessionStub();
		stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
		return stub;
	}
}
