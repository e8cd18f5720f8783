package org.telvivex;

/*
 * Stand-in for _IpInterfaceStub of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the client stub, calling IpInterface through
 * the ORB.
 */
public class _IpInterfaceStub extends org.omg.CORBA.portable.ObjectImpl implements org.telvivex.IpInterface
{
	private static final String[] ids = {
		"IDL:org/telvivex/IpInterface:1.0"};

	public String[] _ids()
	{
		return ids.clone();
	}
}
