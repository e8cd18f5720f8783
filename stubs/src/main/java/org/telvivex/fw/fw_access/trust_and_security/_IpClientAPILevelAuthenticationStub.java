package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for _IpClientAPILevelAuthenticationStub of the Parlay API (IDL-generated there, not
 * served), written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the client stub,
 * calling IpClientAPILevelAuthentication through the ORB.
 */
public class _IpClientAPILevelAuthenticationStub extends org.omg.CORBA.portable.ObjectImpl implements org.telvivex.fw.fw_access.trust_and_security.IpClientAPILevelAuthentication
{
	private static final String[] ids = {
		"IDL:org/telvivex/fw/fw_access/trust_and_security/IpClientAPILevelAuthentication:1.0",
		"IDL:org/telvivex/IpInterface:1.0"};

	public String[] _ids()
	{
		return ids.clone();
	}

	public byte[] authenticate(byte[] challenge)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("authenticate", true);
			org.telvivex.TpOctetSetHelper.write(out, challenge);
			in = _invoke(out);
			return org.telvivex.TpOctetSetHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return authenticate(challenge);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public byte[] challenge(byte[] challenge)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("challenge", true);
			org.telvivex.TpOctetSetHelper.write(out, challenge);
			in = _invoke(out);
			return org.telvivex.TpOctetSetHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return challenge(challenge);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void abortAuthentication()
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("abortAuthentication", true);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			abortAuthentication();
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void authenticationSucceeded()
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("authenticationSucceeded", true);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			authenticationSucceeded();
		}
		finally
		{
			_releaseReply(in);
		}
	}
}
