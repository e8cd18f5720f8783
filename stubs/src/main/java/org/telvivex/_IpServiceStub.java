package org.telvivex;

/*
 * Stand-in for _IpServiceStub of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the client stub, calling IpService through
 * the ORB.
 */
public class _IpServiceStub extends org.omg.CORBA.portable.ObjectImpl implements org.telvivex.IpService
{
	private static final String[] ids = {
		"IDL:org/telvivex/IpService:1.0",
		"IDL:org/telvivex/IpInterface:1.0"};

	public String[] _ids()
	{
		return ids.clone();
	}

	public void setCallback(org.telvivex.IpInterface appInterface)
		throws org.telvivex.TpCommonExceptions
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("setCallback", true);
			org.telvivex.IpInterfaceHelper.write(out, appInterface);
			in = _invoke(out);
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
			setCallback(appInterface);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void setCallbackWithSessionID(org.telvivex.IpInterface appInterface, int sessionID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("setCallbackWithSessionID", true);
			org.telvivex.IpInterfaceHelper.write(out, appInterface);
			out.write_long(sessionID);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			setCallbackWithSessionID(appInterface, sessionID);
		}
		finally
		{
			_releaseReply(in);
		}
	}
}
