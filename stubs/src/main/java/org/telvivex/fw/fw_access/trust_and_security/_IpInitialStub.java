package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for _IpInitialStub of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the client stub, calling IpInitial through
 * the ORB.
 */
public class _IpInitialStub extends org.omg.CORBA.portable.ObjectImpl implements org.telvivex.fw.fw_access.trust_and_security.IpInitial
{
	private static final String[] ids = {
		"IDL:org/telvivex/fw/fw_access/trust_and_security/IpInitial:1.0",
		"IDL:org/telvivex/IpInterface:1.0"};

	public String[] _ids()
	{
		return ids.clone();
	}

	public org.telvivex.fw.TpAuthDomain initiateAuthentication(org.telvivex.fw.TpAuthDomain clientDomain, String authType)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_INVALID_DOMAIN_ID, org.telvivex.fw.P_INVALID_AUTH_TYPE
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("initiateAuthentication", true);
			org.telvivex.fw.TpAuthDomainHelper.write(out, clientDomain);
			out.write_string(authType);
			in = _invoke(out);
			return org.telvivex.fw.TpAuthDomainHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_INVALID_DOMAIN_IDHelper.id()))
				throw org.telvivex.fw.P_INVALID_DOMAIN_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_INVALID_AUTH_TYPEHelper.id()))
				throw org.telvivex.fw.P_INVALID_AUTH_TYPEHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return initiateAuthentication(clientDomain, authType);
		}
		finally
		{
			_releaseReply(in);
		}
	}
}
