package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for _IpClientAccessStub of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the client stub, calling IpClientAccess
 * through the ORB.
 */
public class _IpClientAccessStub extends org.omg.CORBA.portable.ObjectImpl implements org.telvivex.fw.fw_access.trust_and_security.IpClientAccess
{
	private static final String[] ids = {
		"IDL:org/telvivex/fw/fw_access/trust_and_security/IpClientAccess:1.0",
		"IDL:org/telvivex/IpInterface:1.0"};

	public String[] _ids()
	{
		return ids.clone();
	}

	public void terminateAccess(String accessID, String signingAlgorithm, byte[] digitalSignature)
		throws org.telvivex.fw.P_INVALID_SIGNATURE, org.telvivex.fw.P_INVALID_SIGNING_ALGORITHM, org.telvivex.TpCommonExceptions
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("terminateAccess", true);
			out.write_string(accessID);
			out.write_string(signingAlgorithm);
			org.telvivex.TpOctetSetHelper.write(out, digitalSignature);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.fw.P_INVALID_SIGNATUREHelper.id()))
				throw org.telvivex.fw.P_INVALID_SIGNATUREHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_INVALID_SIGNING_ALGORITHMHelper.id()))
				throw org.telvivex.fw.P_INVALID_SIGNING_ALGORITHMHelper.read(in);
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			terminateAccess(accessID, signingAlgorithm, digitalSignature);
		}
		finally
		{
			_releaseReply(in);
		}
	}
}
