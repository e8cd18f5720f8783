/*
 * Each remote operation of the charging manager is sent as a response-expected request through the
 * ORB. Its arguments are written in the order the method lists them. A user exception whose id
 * matches a declared exception comes back as that typed exception, and any other id becomes
 * MARSHAL. A RemarshalException makes the call repeat itself. The reply stream is released in a
 * finally block.
 */
package org.telvivex.cs;

/*
 * Stand-in for _IpChargingManagerStub of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the client stub, calling
 * IpChargingManager through the ORB.
 */
public class _IpChargingManagerStub extends org.omg.CORBA.portable.ObjectImpl implements org.telvivex.cs.IpChargingManager
{
	private static final String[] ids = {
		"IDL:org/telvivex/cs/IpChargingManager:1.0",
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

	public org.telvivex.cs.TpChargingSessionID createChargingSession(org.telvivex.cs.IpAppChargingSession appChargingSession, String sessionDescription, org.telvivex.cs.TpMerchantAccountID merchantAccount, org.telvivex.TpAddress user, org.telvivex.cs.TpCorrelationID correlationID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.cs.P_INVALID_USER, org.telvivex.cs.P_INVALID_ACCOUNT
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("createChargingSession", true);
			org.telvivex.cs.IpAppChargingSessionHelper.write(out, appChargingSession);
			out.write_string(sessionDescription);
			org.telvivex.cs.TpMerchantAccountIDHelper.write(out, merchantAccount);
			org.telvivex.TpAddressHelper.write(out, user);
			org.telvivex.cs.TpCorrelationIDHelper.write(out, correlationID);
			in = _invoke(out);
			return org.telvivex.cs.TpChargingSessionIDHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_USERHelper.id()))
				throw org.telvivex.cs.P_INVALID_USERHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_ACCOUNTHelper.id()))
				throw org.telvivex.cs.P_INVALID_ACCOUNTHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return createChargingSession(appChargingSession, sessionDescription, merchantAccount, user, correlationID);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public org.telvivex.cs.TpChargingSessionID createSplitChargingSession(org.telvivex.cs.IpAppChargingSession appChargingSession, String sessionDescription, org.telvivex.cs.TpMerchantAccountID merchantAccount, org.telvivex.TpAddress[] users, org.telvivex.cs.TpCorrelationID correlationID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.cs.P_INVALID_USER, org.telvivex.cs.P_INVALID_ACCOUNT
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("createSplitChargingSession", true);
			org.telvivex.cs.IpAppChargingSessionHelper.write(out, appChargingSession);
			out.write_string(sessionDescription);
			org.telvivex.cs.TpMerchantAccountIDHelper.write(out, merchantAccount);
			org.telvivex.TpAddressSetHelper.write(out, users);
			org.telvivex.cs.TpCorrelationIDHelper.write(out, correlationID);
			in = _invoke(out);
			return org.telvivex.cs.TpChargingSessionIDHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_USERHelper.id()))
				throw org.telvivex.cs.P_INVALID_USERHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_ACCOUNTHelper.id()))
				throw org.telvivex.cs.P_INVALID_ACCOUNTHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return createSplitChargingSession(appChargingSession, sessionDescription, merchantAccount, users, correlationID);
		}
		finally
		{
			_releaseReply(in);
		}
	}
}
