package org.telvivex.cs;

/*
 * Stand-in for IpAppChargingSessionHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id, narrowing and
 * marshalling of IpAppChargingSession references. _ior_value() is the VisiBroker member that
 * IpChargingSessionImpl reads the client's host from.
 */
public abstract class IpAppChargingSessionHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/IpAppChargingSession:1.0";
	}

	public static org.telvivex.cs.IpAppChargingSession narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof org.telvivex.cs.IpAppChargingSession)
			return (org.telvivex.cs.IpAppChargingSession) obj;
		if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		return stub(obj);
	}

	public static org.telvivex.cs.IpAppChargingSession read(org.omg.CORBA.portable.InputStream in)
	{
		org.omg.CORBA.Object obj = in.read_Object();
		return obj == null || obj instanceof org.telvivex.cs.IpAppChargingSession ? (org.telvivex.cs.IpAppChargingSession) obj : stub(obj);
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.IpAppChargingSession value)
	{
		out.write_Object(value);
	}

	private static org.telvivex.cs.IpAppChargingSession stub(org.omg.CORBA.Object obj)
	{
		_IpAppChargingSessionStub stub = new _IpAppChargingSessionStub();
		stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
		return stub;
	}
}
