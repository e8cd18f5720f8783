package org.telvivex;

/*
 * Stand-in for IpInterfaceHelper of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id, narrowing and marshalling
 * of IpInterface references.
 */
public abstract class IpInterfaceHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/IpInterface:1.0";
	}

	public static org.telvivex.IpInterface narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof org.telvivex.IpInterface)
			return (org.telvivex.IpInterface) obj;
		if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		return derivedStub(obj);
	}

	public static org.telvivex.IpInterface read(org.omg.CORBA.portable.InputStream in)
	{
		org.omg.CORBA.Object obj = in.read_Object();
		return obj == null || obj instanceof org.telvivex.IpInterface ? (org.telvivex.IpInterface) obj : derivedStub(obj);
	}

	/**
	 * Like an ORB that loads stubs by repository id, makes the stub of the reference's most derived
	 * interface, so that the reference can be cast to it (IpChargingSessionImpl.setCallback casts the
	 * IpInterface it is given to IpAppChargingSession).
	 */
	private static org.telvivex.IpInterface derivedStub(org.omg.CORBA.Object obj)
	{
		org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
		if (delegate instanceof com.sun.corba.ee.spi.protocol.ClientDelegate) {
			String typeId = ((com.sun.corba.ee.spi.protocol.ClientDelegate) delegate).getContactInfoList().getTargetIOR().getTypeId();
			int start = typeId.indexOf(':') + 1, name = typeId.lastIndexOf('/') + 1, end = typeId.lastIndexOf(':');
			try {
				if (start > 0 && name > start && end > name) {
					Object stub = Class.forName(typeId.substring(start, name).replace('/', '.') + "_" + typeId.substring(name, end) + "Stub")
						.getDeclaredConstructor().newInstance();
					if (stub instanceof org.telvivex.IpInterface && stub instanceof org.omg.CORBA.portable.ObjectImpl) {
						((org.omg.CORBA.portable.ObjectImpl) stub)._set_delegate(delegate);
						return (org.telvivex.IpInterface) stub;
					}
				}
			} catch (ReflectiveOperationException e) {
				// No stub for that interface here: the plain one below.
			}
		}
		return stub(obj);
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.IpInterface value)
	{
		out.write_Object(value);
	}

	private static org.telvivex.IpInterface stub(org.omg.CORBA.Object obj)
	{
		_IpInterfaceStub stub = new _IpInterfaceStub();
		stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
		return stub;
	}
}
