package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for _IpAccessStub of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the client stub, calling IpAccess through the
 * ORB.
 */
public class _IpAccessStub extends org.omg.CORBA.portable.ObjectImpl implements org.telvivex.fw.fw_access.trust_and_security.IpAccess
{
	private static final String[] ids = {
		"IDL:org/telvivex/fw/fw_access/trust_and_security/IpAccess:1.0",
		"IDL:org/telvivex/IpInterface:1.0"};

	public String[] _ids()
	{
		return ids.clone();
	}

	public org.telvivex.IpInterface obtainInterface(String interfaceName)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_INTERFACE_TYPE
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("obtainInterface", true);
			out.write_string(interfaceName);
			in = _invoke(out);
			return org.telvivex.IpInterfaceHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_INTERFACE_TYPEHelper.id()))
				throw org.telvivex.P_INVALID_INTERFACE_TYPEHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return obtainInterface(interfaceName);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public String[] listInterfaces()
		throws org.telvivex.TpCommonExceptions
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("listInterfaces", true);
			in = _invoke(out);
			return org.telvivex.TpStringListHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return listInterfaces();
		}
		finally
		{
			_releaseReply(in);
		}
	}
}
