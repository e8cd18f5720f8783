package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for _IpAPILevelAuthenticationStub of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the client stub, calling
 * IpAPILevelAuthentication through the ORB.
 */
public class _IpAPILevelAuthenticationStub extends org.omg.CORBA.portable.ObjectImpl implements org.telvivex.fw.fw_access.trust_and_security.IpAPILevelAuthentication
{
	private static final String[] ids = {
		"IDL:org/telvivex/fw/fw_access/trust_and_security/IpAPILevelAuthentication:1.0",
		"IDL:org/telvivex/IpInterface:1.0"};

	public String[] _ids()
	{
		return ids.clone();
	}

	public String selectEncryptionMethod(String encryptionCaps)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_INVALID_AUTH_TYPE
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("selectEncryptionMethod", true);
			out.write_string(encryptionCaps);
			in = _invoke(out);
			return in.read_string();
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_INVALID_AUTH_TYPEHelper.id()))
				throw org.telvivex.fw.P_INVALID_AUTH_TYPEHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return selectEncryptionMethod(encryptionCaps);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public org.telvivex.IpInterface requestAccess(String accessType, org.telvivex.IpInterface clientAccessInterface)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_INTERFACE_TYPE
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("requestAccess", true);
			out.write_string(accessType);
			org.telvivex.IpInterfaceHelper.write(out, clientAccessInterface);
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
			return requestAccess(accessType, clientAccessInterface);
		}
		finally
		{
			_releaseReply(in);
		}
	}
}
